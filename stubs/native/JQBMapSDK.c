/* Stand-in for libJQBMapSDK, the scenic map's native engine (a renderer), behind com.qualalia.mapsdk.MapEngine. */
/*
 * A map package is one file under <map path>/dat: the SQL that makes its POI table i_view_p
 * (name, type, ID_, MYGEOMTRISTRIP = "lon lat"; type 1 spot, 2 toilet, 3 shop, 4 door), which the
 * stand-in loads into an SQLite database in memory (libsqlite3) each time it opens the package.
 * It keeps, per map handle, the view (centre, resolution, rotation, screen size), the marks
 * (the package's POIs, uid = ID_, and those added by addMark), the images handed to it,
 * route ids, navigation start/end, the pin and the user's location. Everything read
 * back is computed from that state:
 *  - gdGPS2Wgs84: GCJ-02 to WGS-84, the inverse of the GCJ-02 offset, found by fixed-point
 *    iteration on the forward formula;
 *  - screen <-> lon/lat: Web Mercator metres, scaled by the view's metres per pixel and turned by
 *    its rotation about the screen centre;
 *  - openMap loads the package's POIs as marks and fits the view to them; MapDBHelper runs the
 *    app's SQL on the package's table, query answering MapPoi rows;
 *  - a single tap hit-tests the marks of the shown POI layer and calls MapView.pickCB(uid, group)
 *    back, group "i_<kind>_p+<ID_>" (kind view, toilet, shop or passageway) for a POI;
 *  - a route holds the package's spots given by addRouteTourID or, while the route is being
 *    made (showRoute(false)), those tapped; getLonlatWithUID also answers "nav_start"/"nav_end";
 *  - gestures, a new location and panorama call MapView.updateCB(type) back.
 * Drawing is plain: render draws nothing, and what only the drawing would show (tilt, the
 * location's heading, collections, font size, stops passed) is not kept. Without a GL surface (no
 * onSurfaceChanged) the screen size is the MapView's.
 *
 * Build: gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux
 *        -o target/native/libJQBMapSDK.so stubs/native/JQBMapSDK.c -lsqlite3 -lm
 */
#include <jni.h>
#include <sqlite3.h>

#include <dirent.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <stdint.h>

#define ENGINE_VERSION "1.0.0"

#define EARTH_R 6378137.0          /* Web Mercator sphere, metres */
#define GCJ_A 6378245.0            /* Krasovsky 1940 semi-major axis used by GCJ-02 */
#define GCJ_EE 0.00669342162296594323
#define DEF_RES 2.0                /* metres per pixel of a new map */
#define MIN_RES 0.05
#define MAX_RES 20000.0
#define NAME_LEN 256
#define PATH_LEN 1024
#define FILE_LEN (2 * PATH_LEN + 16) /* a map path joined with a name */
#define CUSTOM_UID_BASE 0x40000000 /* uids of marks added by addMark, clear of gpx ids */

/* update types of MapView.updateCB */
#define UPD_VIEW 0
#define UPD_PAN 1
#define UPD_SCALE 2
#define UPD_ROTATE 3
#define UPD_NORTH 4

typedef struct {
	int uid;
	int type; /* a package POI's type (its layer), 0 for a mark of addMark */
	char group[NAME_LEN];
	double lon, lat;
} Mark;

/* POI kinds by type, as in the group tags the app splits on "_" */
static const char *KINDS[] = { "", "view", "toilet", "shop", "passageway" };

typedef struct {
	char name[NAME_LEN];
	int w, h;
} Image;

typedef struct Map {
	struct Map *next;
	double cx, cy;      /* view centre, Mercator metres */
	double res;         /* metres per pixel */
	double rot;         /* degrees, clockwise on screen */
	double rotBase;     /* rotation when the two-finger gesture began */
	float w, h;         /* screen size in pixels */
	int fitPending;     /* a panorama asked for before the size was known */
	float lastX, lastY; /* last touch point (pan) */
	float touchCX, touchCY;
	int hasLoc;
	double locLon, locLat;
	int hasPin;
	double pinLon, pinLat;
	int hasFlag;
	float flagX, flagY;
	int layer;
	Mark *marks;
	int nMarks, capMarks, nextUid;
	Image *imgs;
	int nImgs, capImgs;
	int *route;         /* gpx ids of the route's spots */
	int nRoute, capRoute;
	int showRoute;
	int hasNavStart, hasNavEnd;
	double navSLon, navSLat, navELon, navELat;
	jobject view;    /* MapView, for pickCB / updateCB */
	jobject handler; /* MapHandler, for genImage */
} Map;

typedef struct Db {
	struct Db *next;
	sqlite3 *db;
} Db;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static Map *g_maps = NULL;
static Db *g_dbs = NULL;
static char g_mapPath[PATH_LEN] = "";
static char g_resPath[PATH_LEN] = "";
static float g_pixScale = 0;
static int g_debug = 0;

/* ------------------------------------------------------------------ helpers */

static void jstr(JNIEnv *env, jstring s, char *out, size_t len)
{
	out[0] = 0;
	if (s == NULL)
		return;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	if (c == NULL)
		return;
	snprintf(out, len, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

static void dbg(const char *fmt, const char *a)
{
	if (g_debug)
		fprintf(stderr, fmt, a);
}

/* looks a handle up among the live maps; caller holds g_lock */
static Map *find_map(jlong h)
{
	Map *m;
	for (m = g_maps; m != NULL; m = m->next)
		if ((jlong)(intptr_t)m == h)
			return m;
	return NULL;
}

static Db *find_db(jlong h)
{
	Db *d;
	for (d = g_dbs; d != NULL; d = d->next)
		if ((jlong)(intptr_t)d == h)
			return d;
	return NULL;
}

static void *grow(void *p, int *cap, int need, size_t size)
{
	if (need <= *cap)
		return p;
	int n = *cap ? *cap * 2 : 8;
	while (n < need)
		n *= 2;
	void *q = realloc(p, (size_t)n * size);
	if (q == NULL)
		return NULL;
	*cap = n;
	return q;
}

static double rad(double d) { return d * M_PI / 180.0; }
static double deg(double r) { return r * 180.0 / M_PI; }

static double clampd(double v, double lo, double hi)
{
	return v < lo ? lo : (v > hi ? hi : v);
}

/* ------------------------------------------------------------------ projections */

static void ll2world(double lon, double lat, double *x, double *y)
{
	lat = clampd(lat, -85.05112878, 85.05112878);
	*x = EARTH_R * rad(lon);
	*y = EARTH_R * log(tan(M_PI / 4 + rad(lat) / 2));
}

static void world2ll(double x, double y, double *lon, double *lat)
{
	*lon = deg(x / EARTH_R);
	*lat = deg(2 * atan(exp(y / EARTH_R)) - M_PI / 2);
}

/* screen offset from the centre = R(rot) * (dx/res, -dy/res), y pointing down */
static void ll2screen(const Map *m, double lon, double lat, double *sx, double *sy)
{
	double x, y, t = rad(m->rot);
	ll2world(lon, lat, &x, &y);
	double vx = (x - m->cx) / m->res, vy = -(y - m->cy) / m->res;
	*sx = m->w / 2 + cos(t) * vx - sin(t) * vy;
	*sy = m->h / 2 + sin(t) * vx + cos(t) * vy;
}

/* screen delta to world delta (inverse rotation, y flipped back) */
static void sdelta2world(const Map *m, double dx, double dy, double *wx, double *wy)
{
	double t = rad(m->rot);
	double vx = cos(t) * dx + sin(t) * dy, vy = -sin(t) * dx + cos(t) * dy;
	*wx = vx * m->res;
	*wy = -vy * m->res;
}

static void screen2ll(const Map *m, double sx, double sy, double *lon, double *lat)
{
	double wx, wy;
	sdelta2world(m, sx - m->w / 2, sy - m->h / 2, &wx, &wy);
	world2ll(m->cx + wx, m->cy + wy, lon, lat);
}

/* ------------------------------------------------------------------ GCJ-02 */

static int out_of_china(double lon, double lat)
{
	return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
}

static double gcj_dlat(double x, double y)
{
	double r = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(fabs(x));
	r += (20.0 * sin(6.0 * x * M_PI) + 20.0 * sin(2.0 * x * M_PI)) * 2.0 / 3.0;
	r += (20.0 * sin(y * M_PI) + 40.0 * sin(y / 3.0 * M_PI)) * 2.0 / 3.0;
	r += (160.0 * sin(y / 12.0 * M_PI) + 320.0 * sin(y * M_PI / 30.0)) * 2.0 / 3.0;
	return r;
}

static double gcj_dlon(double x, double y)
{
	double r = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(fabs(x));
	r += (20.0 * sin(6.0 * x * M_PI) + 20.0 * sin(2.0 * x * M_PI)) * 2.0 / 3.0;
	r += (20.0 * sin(x * M_PI) + 40.0 * sin(x / 3.0 * M_PI)) * 2.0 / 3.0;
	r += (150.0 * sin(x / 12.0 * M_PI) + 300.0 * sin(x / 30.0 * M_PI)) * 2.0 / 3.0;
	return r;
}

/* WGS-84 to GCJ-02: the published offset, in degrees, scaled by the ellipsoid's radii there */
static void wgs2gcj(double lon, double lat, double *glon, double *glat)
{
	if (out_of_china(lon, lat)) {
		*glon = lon;
		*glat = lat;
		return;
	}
	double dLat = gcj_dlat(lon - 105.0, lat - 35.0);
	double dLon = gcj_dlon(lon - 105.0, lat - 35.0);
	double radLat = rad(lat);
	double magic = sin(radLat);
	magic = 1 - GCJ_EE * magic * magic;
	double sqrtMagic = sqrt(magic);
	dLat = (dLat * 180.0) / ((GCJ_A * (1 - GCJ_EE)) / (magic * sqrtMagic) * M_PI);
	dLon = (dLon * 180.0) / (GCJ_A / sqrtMagic * cos(radLat) * M_PI);
	*glat = lat + dLat;
	*glon = lon + dLon;
}

/* GCJ-02 to WGS-84: start at the GCJ point and correct by the forward error until it is below
 * 1e-10 degree (the offset changes slowly, so this converges in a few steps) */
static void gcj2wgs(double glon, double glat, double *lon, double *lat)
{
	double wlon = glon, wlat = glat;
	int i;
	if (out_of_china(glon, glat)) {
		*lon = glon;
		*lat = glat;
		return;
	}
	for (i = 0; i < 30; i++) {
		double tlon, tlat;
		wgs2gcj(wlon, wlat, &tlon, &tlat);
		double elon = tlon - glon, elat = tlat - glat;
		wlon -= elon;
		wlat -= elat;
		if (fabs(elon) < 1e-10 && fabs(elat) < 1e-10)
			break;
	}
	*lon = wlon;
	*lat = wlat;
}

/* ------------------------------------------------------------------ Java side */

static void set_lonlat(JNIEnv *env, jobject lonlat, double lon, double lat)
{
	if (lonlat == NULL)
		return;
	jclass c = (*env)->GetObjectClass(env, lonlat);
	jmethodID set = (*env)->GetMethodID(env, c, "set", "(DD)V");
	if (set != NULL)
		(*env)->CallVoidMethod(env, lonlat, set, lon, lat);
	(*env)->DeleteLocalRef(env, c);
}

static void set_point(JNIEnv *env, jobject point, double x, double y)
{
	if (point == NULL)
		return;
	jclass c = (*env)->GetObjectClass(env, point);
	jfieldID fx = (*env)->GetFieldID(env, c, "x", "I");
	jfieldID fy = (*env)->GetFieldID(env, c, "y", "I");
	if (fx != NULL && fy != NULL) {
		(*env)->SetIntField(env, point, fx, (jint)lround(x));
		(*env)->SetIntField(env, point, fy, (jint)lround(y));
	}
	(*env)->DeleteLocalRef(env, c);
}

/* MapView.updateCB(type); called without g_lock held */
static void update_cb(JNIEnv *env, jobject view, int type)
{
	if (view == NULL)
		return;
	jclass c = (*env)->GetObjectClass(env, view);
	jmethodID mid = (*env)->GetMethodID(env, c, "updateCB", "(I)V");
	if (mid != NULL)
		(*env)->CallVoidMethod(env, view, mid, (jint)type);
	(*env)->DeleteLocalRef(env, c);
}

/* takes a local reference to the map's view under g_lock, for a callback after unlocking */
static jobject view_ref(JNIEnv *env, Map *m)
{
	return (m != NULL && m->view != NULL) ? (*env)->NewLocalRef(env, m->view) : NULL;
}

static void notify(JNIEnv *env, jobject view, int type)
{
	if (view == NULL)
		return;
	if (type != UPD_VIEW)
		update_cb(env, view, type);
	update_cb(env, view, UPD_VIEW);
	(*env)->DeleteLocalRef(env, view);
}

/* ------------------------------------------------------------------ view state */

/* widens the box minx..maxy (n points so far) to take one more point */
static void box_add(double lon, double lat, double box[4], int *n)
{
	double x, y;
	ll2world(lon, lat, &x, &y);
	if (*n == 0 || x < box[0])
		box[0] = x;
	if (*n == 0 || y < box[1])
		box[1] = y;
	if (*n == 0 || x > box[2])
		box[2] = x;
	if (*n == 0 || y > box[3])
		box[3] = y;
	(*n)++;
}

/* north up, and everything the map holds (marks, location, pin, navigation ends) in
 * view */
static void fit_panorama(Map *m)
{
	double box[4] = { 0, 0, 0, 0 };
	int n = 0, i;
	for (i = 0; i < m->nMarks; i++)
		box_add(m->marks[i].lon, m->marks[i].lat, box, &n);
	if (m->hasLoc)
		box_add(m->locLon, m->locLat, box, &n);
	if (m->hasPin)
		box_add(m->pinLon, m->pinLat, box, &n);
	if (m->hasNavStart)
		box_add(m->navSLon, m->navSLat, box, &n);
	if (m->hasNavEnd)
		box_add(m->navELon, m->navELat, box, &n);
	m->rot = 0;
	if (n == 0)
		return;
	m->cx = (box[0] + box[2]) / 2;
	m->cy = (box[1] + box[3]) / 2;
	m->fitPending = !(m->w > 0 && m->h > 0);
	if (!m->fitPending) {
		/* everything inside the screen with a tenth left free on each side */
		double r = fmax((box[2] - box[0]) / (m->w * 0.8), (box[3] - box[1]) / (m->h * 0.8));
		m->res = clampd(r > 0 ? r : DEF_RES, MIN_RES, MAX_RES);
	}
}

/* the screen size, from the MapView while no GL surface has given it; caller holds g_lock */
static void frame(JNIEnv *env, Map *m)
{
	if (m->w > 0 || m->view == NULL)
		return;
	jclass c = (*env)->GetObjectClass(env, m->view);
	jmethodID gw = (*env)->GetMethodID(env, c, "getWidth", "()I");
	jmethodID gh = (*env)->GetMethodID(env, c, "getHeight", "()I");
	if (gw != NULL && gh != NULL) {
		m->w = (*env)->CallIntMethod(env, m->view, gw);
		m->h = (*env)->CallIntMethod(env, m->view, gh);
	}
	(*env)->DeleteLocalRef(env, c);
	if (m->w > 0 && m->h > 0 && m->fitPending)
		fit_panorama(m);
}

/* opens a map package: its SQL run into an SQLite database in memory; NULL when it can't be read
 * or run */
static sqlite3 *open_package(const char *file)
{
	FILE *f = fopen(file, "rb");
	sqlite3 *db = NULL;
	if (f == NULL)
		return NULL;
	fseek(f, 0, SEEK_END);
	long n = ftell(f);
	fseek(f, 0, SEEK_SET);
	char *sql = n >= 0 ? malloc((size_t)n + 1) : NULL;
	if (sql != NULL && fread(sql, 1, (size_t)n, f) == (size_t)n) {
		sql[n] = 0;
		if (sqlite3_open(":memory:", &db) != SQLITE_OK || sqlite3_exec(db, sql, NULL, NULL, NULL) != SQLITE_OK) {
			sqlite3_close(db);
			db = NULL;
		}
	}
	free(sql);
	fclose(f);
	return db;
}

/* the package's POIs as marks (those of addMark stay); 0 when it has no POI table */
static int load_pois(Map *m, sqlite3 *db)
{
	sqlite3_stmt *st;
	int i, n = 0;
	if (db == NULL || sqlite3_prepare_v2(db, "SELECT type, ID_, MYGEOMTRISTRIP FROM i_view_p", -1, &st, NULL) != SQLITE_OK)
		return 0;
	for (i = 0; i < m->nMarks; i++)
		if (m->marks[i].type == 0)
			m->marks[n++] = m->marks[i];
	m->nMarks = n;
	while (sqlite3_step(st) == SQLITE_ROW) {
		const char *geom = (const char *)sqlite3_column_text(st, 2);
		int type = sqlite3_column_int(st, 0), id = sqlite3_column_int(st, 1);
		double lon, lat;
		if (geom == NULL || sscanf(geom, "%lf %lf", &lon, &lat) != 2 || type < 1 || type > 4)
			continue;
		Mark *p = grow(m->marks, &m->capMarks, m->nMarks + 1, sizeof(Mark));
		if (p == NULL)
			break;
		m->marks = p;
		p = &m->marks[m->nMarks++];
		p->uid = id;
		p->type = type;
		p->lon = lon;
		p->lat = lat;
		snprintf(p->group, NAME_LEN, "i_%s_p+%d", KINDS[type], id);
	}
	sqlite3_finalize(st);
	return 1;
}

/* a route goes through spots of the package: an id that is none of them, or is there already, is
 * left out; caller holds g_lock */
static void route_add(Map *m, int id)
{
	int i;
	for (i = 0; i < m->nMarks && !(m->marks[i].uid == id && m->marks[i].type == 1); i++)
		;
	if (i == m->nMarks)
		return;
	for (i = 0; i < m->nRoute && m->route[i] != id; i++)
		;
	if (i < m->nRoute)
		return;
	int *p = grow(m->route, &m->capRoute, m->nRoute + 1, sizeof(int));
	if (p == NULL)
		return;
	m->route = p;
	m->route[m->nRoute++] = id;
}

/* takes an id out of the route; 0 when it wasn't there */
static int route_remove(Map *m, int id)
{
	int i;
	for (i = 0; i < m->nRoute; i++)
		if (m->route[i] == id) {
			memmove(&m->route[i], &m->route[i + 1], (size_t)(m->nRoute - i - 1) * sizeof(int));
			m->nRoute--;
			return 1;
		}
	return 0;
}

static Image *find_image(Map *m, const char *name)
{
	int i;
	for (i = 0; i < m->nImgs; i++)
		if (strcmp(m->imgs[i].name, name) == 0)
			return &m->imgs[i];
	return NULL;
}

static void put_image(Map *m, const char *name, int w, int h)
{
	Image *im = find_image(m, name);
	if (im == NULL) {
		Image *p = grow(m->imgs, &m->capImgs, m->nImgs + 1, sizeof(Image));
		if (p == NULL)
			return;
		m->imgs = p;
		im = &m->imgs[m->nImgs++];
		snprintf(im->name, NAME_LEN, "%s", name);
	}
	im->w = w;
	im->h = h;
}

static void free_map(JNIEnv *env, Map *m)
{
	if (m->view != NULL)
		(*env)->DeleteGlobalRef(env, m->view);
	if (m->handler != NULL)
		(*env)->DeleteGlobalRef(env, m->handler);
	free(m->marks);
	free(m->imgs);
	free(m->route);
	free(m);
}

static void map_data_file(const char *name, char *out, size_t len)
{
	if (name[0] == '/' || g_mapPath[0] == 0)
		snprintf(out, len, "%s", name);
	else
		snprintf(out, len, "%s/dat/%s", g_mapPath, name);
}

static void res_dir(char *out, size_t len)
{
	if (g_resPath[0])
		snprintf(out, len, "%s", g_resPath);
	else
		snprintf(out, len, "%s/res", g_mapPath);
}

/* ------------------------------------------------------------------ MapEngine */

#define ME(ret, name) JNIEXPORT ret JNICALL Java_com_qualalia_mapsdk_MapEngine_##name

ME(jstring, VERSION)(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, ENGINE_VERSION);
}

ME(jlong, newMap)(JNIEnv *env, jclass cls)
{
	Map *m = calloc(1, sizeof(Map));
	if (m == NULL)
		return 0;
	m->res = DEF_RES;
	m->nextUid = CUSTOM_UID_BASE;
	m->showRoute = 1;
	pthread_mutex_lock(&g_lock);
	m->next = g_maps;
	g_maps = m;
	pthread_mutex_unlock(&g_lock);
	return (jlong)(intptr_t)m;
}

ME(void, deleteMap)(JNIEnv *env, jclass cls, jlong h)
{
	Map **pp, *m = NULL;
	pthread_mutex_lock(&g_lock);
	for (pp = &g_maps; *pp != NULL; pp = &(*pp)->next)
		if ((jlong)(intptr_t)*pp == h) {
			m = *pp;
			*pp = m->next;
			break;
		}
	pthread_mutex_unlock(&g_lock);
	if (m != NULL)
		free_map(env, m);
}

ME(jboolean, openMap)(JNIEnv *env, jclass cls, jlong h, jstring path)
{
	char name[PATH_LEN], file[FILE_LEN], dir[FILE_LEN];
	jobject handler = NULL;
	sqlite3 *db = NULL;
	jstr(env, path, name, sizeof name);
	pthread_mutex_lock(&g_lock);
	map_data_file(name, file, sizeof file);
	pthread_mutex_unlock(&g_lock);
	if (name[0])
		db = open_package(file);
	pthread_mutex_lock(&g_lock);
	Map *m = find_map(h);
	int ok = 0;
	if (m != NULL) {
		ok = load_pois(m, db);
		if (ok) {
			frame(env, m);
			fit_panorama(m);
			if (m->handler != NULL)
				handler = (*env)->NewLocalRef(env, m->handler);
		}
	}
	res_dir(dir, sizeof dir);
	pthread_mutex_unlock(&g_lock);
	sqlite3_close(db);
	dbg("JQBMapSDK: openMap %s\n", name);
	/* the icon pack: each picture under the res folder is asked of MapHandler.genImage, and
	 * comes back through setImage */
	if (handler != NULL) {
		DIR *d = opendir(dir);
		jclass c = (*env)->GetObjectClass(env, handler);
		jmethodID gen = (*env)->GetMethodID(env, c, "genImage", "(Ljava/lang/String;F)V");
		struct dirent *e;
		while (d != NULL && gen != NULL && (e = readdir(d)) != NULL) {
			size_t n = strlen(e->d_name);
			if (n > 4 && strcasecmp(e->d_name + n - 4, ".png") == 0) {
				jstring s = (*env)->NewStringUTF(env, e->d_name);
				(*env)->CallVoidMethod(env, handler, gen, s, (jfloat)1.0f);
				(*env)->DeleteLocalRef(env, s);
				if ((*env)->ExceptionCheck(env))
					break;
			}
		}
		if (d != NULL)
			closedir(d);
		(*env)->DeleteLocalRef(env, c);
		(*env)->DeleteLocalRef(env, handler);
	}
	return ok ? JNI_TRUE : JNI_FALSE;
}

ME(void, closeMap)(JNIEnv *env, jclass cls, jlong h)
{
	pthread_mutex_lock(&g_lock);
	Map *m = find_map(h);
	if (m != NULL) {
		m->nMarks = 0;
		m->nRoute = 0;
		m->hasNavStart = m->hasNavEnd = 0;
		m->hasPin = 0;
	}
	pthread_mutex_unlock(&g_lock);
}

ME(void, setMapFrame)(JNIEnv *env, jclass cls, jlong h, jfloat w, jfloat hh)
{
	pthread_mutex_lock(&g_lock);
	Map *m = find_map(h);
	if (m != NULL) {
		m->w = w;
		m->h = hh;
	}
	pthread_mutex_unlock(&g_lock);
}

ME(void, render)(JNIEnv *env, jclass cls, jlong h)
{
}

ME(void, touchBegin)(JNIEnv *env, jclass cls, jlong h, jfloat x, jfloat y)
{
	pthread_mutex_lock(&g_lock);
	Map *m = find_map(h);
	if (m != NULL) {
		m->lastX = x;
		m->lastY = y;
	}
	pthread_mutex_unlock(&g_lock);
}

ME(void, moveTo)(JNIEnv *env, jclass cls, jlong h, jfloat x, jfloat y)
{
	jobject view = NULL;
	pthread_mutex_lock(&g_lock);
	Map *m = find_map(h);
	if (m != NULL) {
		double wx, wy;
		/* the ground under the finger follows it */
		sdelta2world(m, x - m->lastX, y - m->lastY, &wx, &wy);
		m->cx -= wx;
		m->cy -= wy;
		m->lastX = x;
		m->lastY = y;
		view = view_ref(env, m);
	}
	pthread_mutex_unlock(&g_lock);
	notify(env, view, UPD_PAN);
}

ME(void, setTouchCenter)(JNIEnv *env, jclass cls, jlong h, jfloat x, jfloat y)
{
	pthread_mutex_lock(&g_lock);
	Map *m = find_map(h);
	if (m != NULL) {
		m->touchCX = x;
		m->touchCY = y;
		m->rotBase = m->rot;
	}
	pthread_mutex_unlock(&g_lock);
}

ME(void, scale)(JNIEnv *env, jclass cls, jlong h, jfloat s)
{
	jobject view = NULL;
	pthread_mutex_lock(&g_lock);
	Map *m = find_map(h);
	if (m != NULL && s > 0 && isfinite(s)) {
		frame(env, m);
		/* zooms about the two-finger centre: the point under it stays put */
		double lon, lat, x, y, x2, y2;
		screen2ll(m, m->touchCX, m->touchCY, &lon, &lat);
		ll2world(lon, lat, &x, &y);
		m->res = clampd(m->res / s, MIN_RES, MAX_RES);
		double wx, wy;
		sdelta2world(m, m->touchCX - m->w / 2, m->touchCY - m->h / 2, &wx, &wy);
		x2 = m->cx + wx;
		y2 = m->cy + wy;
		m->cx += x - x2;
		m->cy += y - y2;
		view = view_ref(env, m);
	}
	pthread_mutex_unlock(&g_lock);
	notify(env, view, UPD_SCALE);
}

ME(void, setMapScale)(JNIEnv *env, jclass cls, jfloat s)
{
	pthread_mutex_lock(&g_lock);
	g_pixScale = s;
	pthread_mutex_unlock(&g_lock);
}

ME(void, rotate)(JNIEnv *env, jclass cls, jlong h, jfloat a)
{
	jobject view = NULL;
	pthread_mutex_lock(&g_lock);
	Map *m = find_map(h);
	if (m != NULL && isfinite(a)) {
		/* a is in radians, counted from the angle of the fingers when they went down */
		m->rot = fmod(m->rotBase + deg(a), 360.0);
		if (m->rot < 0)
			m->rot += 360.0;
		view = view_ref(env, m);
	}
	pthread_mutex_unlock(&g_lock);
	notify(env, view, UPD_ROTATE);
}

ME(void, moveTilt)(JNIEnv *env, jclass cls, jlong h, jfloat t)
{
}

ME(void, rotateLocation)(JNIEnv *env, jclass cls, jlong h, jfloat a)
{
}

ME(void, setMapCenter)(JNIEnv *env, jclass cls, jlong h, jfloat lon, jfloat lat)
{
	jobject view = NULL;
	pthread_mutex_lock(&g_lock);
	Map *m = find_map(h);
	if (m != NULL) {
		ll2world(lon, lat, &m->cx, &m->cy);
		view = view_ref(env, m);
	}
	pthread_mutex_unlock(&g_lock);
	notify(env, view, UPD_VIEW);
}

ME(void, showLocation)(JNIEnv *env, jclass cls, jlong h, jfloat lon, jfloat lat)
{
	jobject view = NULL;
	pthread_mutex_lock(&g_lock);
	Map *m = find_map(h);
	if (m != NULL) {
		/* 0,0 hides the location (MapView.unShowLocation) */
		m->hasLoc = !(lon == 0 && lat == 0);
		m->locLon = lon;
		m->locLat = lat;
		view = view_ref(env, m);
	}
	pthread_mutex_unlock(&g_lock);
	notify(env, view, UPD_VIEW);
}

ME(void, showPinLocation)(JNIEnv *env, jclass cls, jlong h, jfloat lon, jfloat lat)
{
	pthread_mutex_lock(&g_lock);
	Map *m = find_map(h);
	if (m != NULL) {
		m->hasPin = 1;
		m->pinLon = lon;
		m->pinLat = lat;
	}
	pthread_mutex_unlock(&g_lock);
}

ME(void, screen2Lonlat)(JNIEnv *env, jclass cls, jlong h, jfloat x, jfloat y, jobject lonlat)
{
	double lon = 0, lat = 0;
	int ok = 0;
	pthread_mutex_lock(&g_lock);
	Map *m = find_map(h);
	if (m != NULL) {
		frame(env, m);
		screen2ll(m, x, y, &lon, &lat);
		ok = 1;
	}
	pthread_mutex_unlock(&g_lock);
	if (ok)
		set_lonlat(env, lonlat, lon, lat);
}

ME(void, lonlat2Screen)(JNIEnv *env, jclass cls, jlong h, jfloat lon, jfloat lat, jobject point)
{
	double x = 0, y = 0;
	int ok = 0;
	pthread_mutex_lock(&g_lock);
	Map *m = find_map(h);
	if (m != NULL) {
		frame(env, m);
		ll2screen(m, lon, lat, &x, &y);
		ok = 1;
	}
	pthread_mutex_unlock(&g_lock);
	if (ok)
		set_point(env, point, x, y);
}

ME(jboolean, inside)(JNIEnv *env, jclass cls, jlong h, jfloat lon, jfloat lat)
{
	int in = 0;
	pthread_mutex_lock(&g_lock);
	Map *m = find_map(h);
	if (m != NULL) {
		double x, y;
		frame(env, m);
		ll2screen(m, lon, lat, &x, &y);
		in = x >= 0 && y >= 0 && x <= m->w && y <= m->h;
	}
	pthread_mutex_unlock(&g_lock);
	return in ? JNI_TRUE : JNI_FALSE;
}

ME(void, addMark)(JNIEnv *env, jclass cls, jlong h, jstring name, jfloat lon, jfloat lat)
{
	char key[NAME_LEN];
	int i;
	jstr(env, name, key, sizeof key);
	if (!key[0])
		return;
	pthread_mutex_lock(&g_lock);
	Map *m = find_map(h);
	if (m != NULL) {
		/* a mark is known by its name: adding it again moves it and keeps its uid */
		for (i = 0; i < m->nMarks; i++)
			if (strcmp(m->marks[i].group, key) == 0)
				break;
		if (i == m->nMarks) {
			Mark *p = grow(m->marks, &m->capMarks, m->nMarks + 1, sizeof(Mark));
			if (p != NULL) {
				m->marks = p;
				snprintf(m->marks[i].group, NAME_LEN, "%s", key);
				m->marks[i].uid = ++m->nextUid;
				m->marks[i].type = 0;
				m->nMarks++;
			}
		}
		if (i < m->nMarks) {
			m->marks[i].lon = lon;
			m->marks[i].lat = lat;
		}
	}
	pthread_mutex_unlock(&g_lock);
}

ME(void, removeMark)(JNIEnv *env, jclass cls, jlong h, jstring name)
{
	char key[NAME_LEN];
	int i;
	jstr(env, name, key, sizeof key);
	pthread_mutex_lock(&g_lock);
	Map *m = find_map(h);
	if (m != NULL)
		for (i = 0; i < m->nMarks; i++)
			if (strcmp(m->marks[i].group, key) == 0) {
				memmove(&m->marks[i], &m->marks[i + 1], (size_t)(m->nMarks - i - 1) * sizeof(Mark));
				m->nMarks--;
				break;
			}
	pthread_mutex_unlock(&g_lock);
}

ME(void, getLonlatWithUID)(JNIEnv *env, jclass cls, jlong h, jint uid, jstring tag, jobject lonlat)
{
	char group[NAME_LEN];
	double lon = 0, lat = 0;
	int i, found = 0;
	jstr(env, tag, group, sizeof group);
	pthread_mutex_lock(&g_lock);
	Map *m = find_map(h);
	if (m != NULL) {
		/* by uid first, then by group */
		for (i = 0; i < m->nMarks && !found; i++)
			if (m->marks[i].uid == uid) {
				lon = m->marks[i].lon;
				lat = m->marks[i].lat;
				found = 1;
			}
		for (i = 0; i < m->nMarks && !found && group[0]; i++)
			if (strcmp(m->marks[i].group, group) == 0) {
				lon = m->marks[i].lon;
				lat = m->marks[i].lat;
				found = 1;
			}
		/* the ends of the navigation carry the names of their pictures */
		if (!found && m->hasNavStart && strcmp(group, "nav_start") == 0) {
			lon = m->navSLon;
			lat = m->navSLat;
			found = 1;
		} else if (!found && m->hasNavEnd && strcmp(group, "nav_end") == 0) {
			lon = m->navELon;
			lat = m->navELat;
			found = 1;
		}
	}
	pthread_mutex_unlock(&g_lock);
	if (found)
		set_lonlat(env, lonlat, lon, lat);
}

ME(void, singleTap)(JNIEnv *env, jclass cls, jlong h, jfloat x, jfloat y)
{
	jobject view = NULL;
	int uid = 0, north = 0, i;
	char group[NAME_LEN];
	group[0] = 0;
	pthread_mutex_lock(&g_lock);
	Map *m = find_map(h);
	if (m != NULL) {
		view = view_ref(env, m);
		frame(env, m);
		if (m->hasFlag && hypot(x - m->flagX, y - m->flagY) <= fmax(g_pixScale, 24.0f)) {
			/* a tap on the north flag turns the map back to north up */
			m->rot = 0;
			north = 1;
		} else {
			/* marks: pictures stand with their bottom centre on the point, 8 px of slack
			 * around them; a mark without a picture answers within the icon size */
			double best = 1e30;
			int type = 0;
			for (i = 0; i < m->nMarks; i++) {
				double sx, sy, d;
				char icon[NAME_LEN];
				/* a POI answers only in its layer (0 shows all) */
				if (m->marks[i].type != 0 && m->layer != 0 && m->marks[i].type != m->layer)
					continue;
				ll2screen(m, m->marks[i].lon, m->marks[i].lat, &sx, &sy);
				snprintf(icon, NAME_LEN, "%s.png", KINDS[m->marks[i].type]);
				Image *im = find_image(m, m->marks[i].type != 0 ? icon : m->marks[i].group);
				int hit;
				if (im != NULL && im->w > 0 && im->h > 0)
					hit = fabs(x - sx) <= im->w / 2.0 + 8 && y <= sy + 8 && y >= sy - im->h - 8;
				else
					hit = hypot(x - sx, y - sy) <= fmax(g_pixScale, 24.0f);
				d = hypot(x - sx, y - (sy - (im != NULL ? im->h / 2.0 : 0)));
				if (hit && d < best) {
					best = d;
					uid = m->marks[i].uid;
					type = m->marks[i].type;
					snprintf(group, NAME_LEN, "%s", m->marks[i].group);
				}
			}
			/* while a route is being made, a tapped spot joins it, or leaves it */
			if (!m->showRoute && type == 1 && !route_remove(m, uid))
				route_add(m, uid);
		}
	}
	pthread_mutex_unlock(&g_lock);
	if (view == NULL)
		return;
	if (north) {
		update_cb(env, view, UPD_NORTH);
		update_cb(env, view, UPD_VIEW);
	} else {
		/* nothing hit: uid 0 and a null group */
		jclass c = (*env)->GetObjectClass(env, view);
		jmethodID pick = (*env)->GetMethodID(env, c, "pickCB", "(ILjava/lang/String;)V");
		jstring g = uid != 0 ? (*env)->NewStringUTF(env, group) : NULL;
		if (pick != NULL)
			(*env)->CallVoidMethod(env, view, pick, (jint)uid, g);
		if (g != NULL)
			(*env)->DeleteLocalRef(env, g);
		(*env)->DeleteLocalRef(env, c);
	}
	(*env)->DeleteLocalRef(env, view);
}

ME(jfloat, getNorthAngle)(JNIEnv *env, jclass cls, jlong h)
{
	float a = 0;
	pthread_mutex_lock(&g_lock);
	Map *m = find_map(h);
	if (m != NULL)
		a = (float)m->rot;
	pthread_mutex_unlock(&g_lock);
	return a;
}

ME(void, setNorthFlagPosition)(JNIEnv *env, jclass cls, jlong h, jfloat x, jfloat y)
{
	pthread_mutex_lock(&g_lock);
	Map *m = find_map(h);
	if (m != NULL) {
		m->hasFlag = 1;
		m->flagX = x;
		m->flagY = y;
	}
	pthread_mutex_unlock(&g_lock);
}

ME(void, addCollection)(JNIEnv *env, jclass cls, jlong h, jint id)
{
}

ME(void, removeCollection)(JNIEnv *env, jclass cls, jlong h, jint id)
{
}

ME(void, showPoiLayer)(JNIEnv *env, jclass cls, jlong h, jint show)
{
	pthread_mutex_lock(&g_lock);
	Map *m = find_map(h);
	if (m != NULL)
		m->layer = show;
	pthread_mutex_unlock(&g_lock);
}

ME(void, gdGPS2Wgs84)(JNIEnv *env, jclass cls, jobject lonlat, jfloat gcjLon, jfloat gcjLat)
{
	double lon, lat;
	gcj2wgs(gcjLon, gcjLat, &lon, &lat);
	set_lonlat(env, lonlat, lon, lat);
}

ME(void, setMapFontSize)(JNIEnv *env, jclass cls, jint size)
{
}

ME(void, getRouteGPSIDs)(JNIEnv *env, jclass cls, jlong h, jobject list)
{
	int n = 0, i, *ids = NULL;
	pthread_mutex_lock(&g_lock);
	Map *m = find_map(h);
	if (m != NULL && m->nRoute > 0 && (ids = malloc((size_t)m->nRoute * sizeof(int))) != NULL) {
		memcpy(ids, m->route, (size_t)m->nRoute * sizeof(int));
		n = m->nRoute;
	}
	pthread_mutex_unlock(&g_lock);
	if (list != NULL && n > 0) {
		jclass lc = (*env)->GetObjectClass(env, list);
		jmethodID add = (*env)->GetMethodID(env, lc, "add", "(Ljava/lang/Object;)Z");
		jclass ic = (*env)->FindClass(env, "java/lang/Integer");
		jmethodID valueOf = ic != NULL ? (*env)->GetStaticMethodID(env, ic, "valueOf", "(I)Ljava/lang/Integer;") : NULL;
		for (i = 0; i < n && add != NULL && valueOf != NULL; i++) {
			jobject v = (*env)->CallStaticObjectMethod(env, ic, valueOf, (jint)ids[i]);
			(*env)->CallBooleanMethod(env, list, add, v);
			(*env)->DeleteLocalRef(env, v);
		}
		(*env)->DeleteLocalRef(env, lc);
		if (ic != NULL)
			(*env)->DeleteLocalRef(env, ic);
	}
	free(ids);
}

ME(void, clearRoute)(JNIEnv *env, jclass cls, jlong h)
{
	pthread_mutex_lock(&g_lock);
	Map *m = find_map(h);
	if (m != NULL)
		m->nRoute = 0;
	pthread_mutex_unlock(&g_lock);
}

ME(void, addRouteTourID)(JNIEnv *env, jclass cls, jlong h, jint id, jstring tour)
{
	pthread_mutex_lock(&g_lock);
	Map *m = find_map(h);
	if (m != NULL)
		route_add(m, id);
	pthread_mutex_unlock(&g_lock);
}

ME(void, usedRouteID)(JNIEnv *env, jclass cls, jlong h, jint id)
{
}

ME(void, showRoute)(JNIEnv *env, jclass cls, jlong h, jboolean show)
{
	pthread_mutex_lock(&g_lock);
	Map *m = find_map(h);
	if (m != NULL)
		m->showRoute = show ? 1 : 0;
	pthread_mutex_unlock(&g_lock);
}

ME(void, setNav)(JNIEnv *env, jclass cls, jlong h, jfloat lon, jfloat lat, jboolean start, jboolean guide)
{
	pthread_mutex_lock(&g_lock);
	Map *m = find_map(h);
	if (m != NULL) {
		if (start) {
			m->hasNavStart = 1;
			m->navSLon = lon;
			m->navSLat = lat;
		} else {
			m->hasNavEnd = 1;
			m->navELon = lon;
			m->navELat = lat;
		}
	}
	pthread_mutex_unlock(&g_lock);
}

ME(void, stopNav)(JNIEnv *env, jclass cls, jlong h)
{
	pthread_mutex_lock(&g_lock);
	Map *m = find_map(h);
	if (m != NULL)
		m->hasNavStart = m->hasNavEnd = 0;
	pthread_mutex_unlock(&g_lock);
}

ME(void, setMapPath)(JNIEnv *env, jclass cls, jstring path)
{
	char p[PATH_LEN];
	jstr(env, path, p, sizeof p);
	pthread_mutex_lock(&g_lock);
	snprintf(g_mapPath, PATH_LEN, "%s", p);
	pthread_mutex_unlock(&g_lock);
}

ME(void, setMapResPath)(JNIEnv *env, jclass cls, jstring path)
{
	char p[PATH_LEN];
	jstr(env, path, p, sizeof p);
	pthread_mutex_lock(&g_lock);
	snprintf(g_resPath, PATH_LEN, "%s", p);
	pthread_mutex_unlock(&g_lock);
}

ME(void, enableDebug)(JNIEnv *env, jclass cls, jboolean enable)
{
	g_debug = enable ? 1 : 0;
}

ME(void, setImage)(JNIEnv *env, jclass cls, jlong h, jstring name, jobject bitmap)
{
	char key[NAME_LEN];
	int w = 0, hh = 0;
	jstr(env, name, key, sizeof key);
	if (!key[0])
		return;
	if (bitmap != NULL) {
		jclass c = (*env)->GetObjectClass(env, bitmap);
		jmethodID gw = (*env)->GetMethodID(env, c, "getWidth", "()I");
		jmethodID gh = (*env)->GetMethodID(env, c, "getHeight", "()I");
		if (gw != NULL && gh != NULL) {
			w = (*env)->CallIntMethod(env, bitmap, gw);
			hh = (*env)->CallIntMethod(env, bitmap, gh);
		}
		(*env)->DeleteLocalRef(env, c);
		if ((*env)->ExceptionCheck(env))
			return;
	}
	pthread_mutex_lock(&g_lock);
	Map *m = find_map(h);
	if (m != NULL)
		put_image(m, key, w, hh);
	pthread_mutex_unlock(&g_lock);
}

ME(void, setPanorama)(JNIEnv *env, jclass cls, jlong h)
{
	jobject view = NULL;
	pthread_mutex_lock(&g_lock);
	Map *m = find_map(h);
	if (m != NULL) {
		frame(env, m);
		fit_panorama(m);
		view = view_ref(env, m);
	}
	pthread_mutex_unlock(&g_lock);
	notify(env, view, UPD_VIEW);
}

/* ------------------------------------------------------------------ MapView, MapHandler */

JNIEXPORT void JNICALL Java_com_qualalia_mapsdk_MapView_setNativeMapListener(JNIEnv *env, jobject thiz, jlong h)
{
	jobject old = NULL;
	pthread_mutex_lock(&g_lock);
	Map *m = find_map(h);
	if (m != NULL) {
		old = m->view;
		m->view = (*env)->NewGlobalRef(env, thiz);
	}
	pthread_mutex_unlock(&g_lock);
	if (old != NULL)
		(*env)->DeleteGlobalRef(env, old);
}

JNIEXPORT void JNICALL Java_com_qualalia_mapsdk_MapHandler_initImageWrap(JNIEnv *env, jobject thiz, jlong h)
{
	jobject old = NULL;
	pthread_mutex_lock(&g_lock);
	Map *m = find_map(h);
	if (m != NULL) {
		old = m->handler;
		m->handler = (*env)->NewGlobalRef(env, thiz);
	}
	pthread_mutex_unlock(&g_lock);
	if (old != NULL)
		(*env)->DeleteGlobalRef(env, old);
}

/* ------------------------------------------------------------------ MapImageWrap */

/* the wrap's handle is the map's own: its images go to the map's image table */
JNIEXPORT jlong JNICALL Java_com_qualalia_mapsdk_MapImageWrap_nativeCreatImageWrap(JNIEnv *env, jobject thiz, jlong h)
{
	pthread_mutex_lock(&g_lock);
	Map *m = find_map(h);
	pthread_mutex_unlock(&g_lock);
	return m != NULL ? h : 0;
}

JNIEXPORT void JNICALL Java_com_qualalia_mapsdk_MapImageWrap_nativeSetImage(JNIEnv *env, jobject thiz, jlong h, jstring tag, jobject pic)
{
	Java_com_qualalia_mapsdk_MapEngine_setImage(env, NULL, h, tag, pic);
}

/* ------------------------------------------------------------------ MapDBHelper */

/* opens the POI table of a map package (name relative to <map path>/dat, as for openMap): a
 * handle when the package loads and holds the table, else 0; the origin is left at 0,0 */
JNIEXPORT jlong JNICALL Java_com_qualalia_mapsdk_MapDBHelper_openDB(JNIEnv *env, jobject thiz, jstring file, jstring table, jobject origin)
{
	char name[PATH_LEN], path[FILE_LEN], t[NAME_LEN], sql[NAME_LEN + 32];
	sqlite3_stmt *st;
	jstr(env, file, name, sizeof name);
	jstr(env, table, t, sizeof t);
	if (!name[0] || !t[0])
		return 0;
	pthread_mutex_lock(&g_lock);
	map_data_file(name, path, sizeof path);
	pthread_mutex_unlock(&g_lock);
	sqlite3 *db = open_package(path);
	snprintf(sql, sizeof sql, "SELECT * FROM \"%s\"", t);
	if (db == NULL || sqlite3_prepare_v2(db, sql, -1, &st, NULL) != SQLITE_OK) {
		sqlite3_close(db);
		return 0;
	}
	sqlite3_finalize(st);
	Db *d = calloc(1, sizeof(Db));
	if (d == NULL) {
		sqlite3_close(db);
		return 0;
	}
	d->db = db;
	pthread_mutex_lock(&g_lock);
	d->next = g_dbs;
	g_dbs = d;
	pthread_mutex_unlock(&g_lock);
	return (jlong)(intptr_t)d;
}

JNIEXPORT void JNICALL Java_com_qualalia_mapsdk_MapDBHelper_closeDB(JNIEnv *env, jobject thiz, jlong h)
{
	Db **pp, *d = NULL;
	if (h == 0)
		return;
	pthread_mutex_lock(&g_lock);
	for (pp = &g_dbs; *pp != NULL; pp = &(*pp)->next)
		if ((jlong)(intptr_t)*pp == h) {
			d = *pp;
			*pp = d->next;
			break;
		}
	pthread_mutex_unlock(&g_lock);
	if (d != NULL)
		sqlite3_close(d->db);
	free(d);
}

/* runs the statement on the package's table (in memory: the file stays as it is) */
JNIEXPORT void JNICALL Java_com_qualalia_mapsdk_MapDBHelper_exec(JNIEnv *env, jobject thiz, jlong h, jstring sql)
{
	pthread_mutex_lock(&g_lock);
	Db *d = find_db(h);
	pthread_mutex_unlock(&g_lock);
	const char *s = d != NULL && sql != NULL ? (*env)->GetStringUTFChars(env, sql, NULL) : NULL;
	if (s == NULL)
		return;
	if (sqlite3_exec(d->db, s, NULL, NULL, NULL) != SQLITE_OK)
		dbg("JQBMapSDK: exec failed: %s\n", sqlite3_errmsg(d->db));
	(*env)->ReleaseStringUTFChars(env, sql, s);
}

/* runs the query (columns name, type, ID_, MYGEOMTRISTRIP) and adds a MapPoi to the list for each
 * row */
JNIEXPORT void JNICALL Java_com_qualalia_mapsdk_MapDBHelper_query(JNIEnv *env, jobject thiz, jlong h, jstring sql, jobject list, jobject origin)
{
	sqlite3_stmt *st = NULL;
	pthread_mutex_lock(&g_lock);
	Db *d = find_db(h);
	pthread_mutex_unlock(&g_lock);
	const char *s = d != NULL && sql != NULL && list != NULL ? (*env)->GetStringUTFChars(env, sql, NULL) : NULL;
	if (s == NULL)
		return;
	int ok = sqlite3_prepare_v2(d->db, s, -1, &st, NULL) == SQLITE_OK;
	(*env)->ReleaseStringUTFChars(env, sql, s);
	if (!ok) {
		dbg("JQBMapSDK: query failed: %s\n", sqlite3_errmsg(d->db));
		return;
	}
	jclass pc = (*env)->FindClass(env, "com/qualalia/mapsdk/MapPoi");
	jclass lc = (*env)->GetObjectClass(env, list);
	jmethodID init = pc != NULL ? (*env)->GetMethodID(env, pc, "<init>", "()V") : NULL;
	jmethodID setInfo = pc != NULL ? (*env)->GetMethodID(env, pc, "set", "(Ljava/lang/String;II)V") : NULL;
	jmethodID setPos = pc != NULL ? (*env)->GetMethodID(env, pc, "set", "(DD)V") : NULL;
	jmethodID add = (*env)->GetMethodID(env, lc, "add", "(Ljava/lang/Object;)Z");
	while (init != NULL && setInfo != NULL && setPos != NULL && add != NULL && sqlite3_step(st) == SQLITE_ROW) {
		const char *geom = (const char *)sqlite3_column_text(st, 3);
		double lon = 0, lat = 0;
		if (geom != NULL)
			sscanf(geom, "%lf %lf", &lon, &lat);
		jobject poi = (*env)->NewObject(env, pc, init);
		const char *text = (const char *)sqlite3_column_text(st, 0);
		jstring name = (*env)->NewStringUTF(env, text != NULL ? text : "");
		(*env)->CallVoidMethod(env, poi, setInfo, name, sqlite3_column_int(st, 1), sqlite3_column_int(st, 2));
		(*env)->CallVoidMethod(env, poi, setPos, lon, lat);
		(*env)->CallBooleanMethod(env, list, add, poi);
		(*env)->DeleteLocalRef(env, name);
		(*env)->DeleteLocalRef(env, poi);
	}
	sqlite3_finalize(st);
	(*env)->DeleteLocalRef(env, lc);
	if (pc != NULL)
		(*env)->DeleteLocalRef(env, pc);
}
