/*
 * Makes sure a map's data pack, a shared resource pack and a theme are present under the map
 * folder, downloading and unzipping whatever is missing or outdated, then hands the data directory
 * name to a ResultCallBack. An entry point (getMapByRid or getMapByUrl) sets mapPath and
 * mapVersion and calls checkMap, which sets presence and version flags and starts
 * executeDownload(1). executeDownload then walks steps 1 to 4; each step either skips ahead or
 * starts an async download whose success handler calls the next step. Paths and versions persist
 * in SharedPreferences under the MD5 of a key. onPath fires only once both the download chain
 * (mapReady) and the spot list (spotsReady) are done, from whichever of the two finishes last.
 */
package com.qualalia.mapsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qualatia.tips.entity.MapData;
import com.qualatia.tips.entity.SpotInfo;
import com.qualalia.mapsdk.service.NetTravel;
import com.qualatia.tips.utils.Consts;
import com.qualalia.mapsdk.util.FileService;
import com.qualatia.tips.utils.FileUtils;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.Utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MapManager {

    private static final String TAG = MapManager.class.getSimpleName();

    /**
     * Folder roots computed once from MapWrap.getMapPath(): data packs unzip under MAP_DAT, the
     * resource pack under MAP_RES, and the theme straight into MAP_PATH.
     */
    private String MAP_PATH;
    private String MAP_DAT;
    private String MAP_RES;
    /**
     * Keys into the MAP_INFO preferences; MAP_VERSION is appended to a pack url to form that
     * pack's own version key.
     */
    private static final String CONFIG_VERSION = "jmap_version_url";
    private static final String MAP_VERSION = "jmap_map_version";
    private static final String PACKET_URL = "jmap_packet_url";
    private static final String THEME_URL = "jmap_theme_url";
    private static final String MAP_INFO = "tips_jmap_info";
    /**
     * Spot list from the last successful getSpotList. It is static, so all instances share it, and
     * it keeps its old value when a request fails.
     */
    protected static ArrayList<SpotInfo> mInfos;
    /**
     * Set by checkMap. mapData, mapRes and mapTheme mark files already on disk, and the two
     * version flags mark stored versions that match the wanted ones; executeDownload reads them to
     * decide which steps to skip. Nothing here sets them back to false, so a reused instance keeps
     * earlier results.
     */
    private boolean mapData = false;
    private boolean mapRes = false;
    private boolean mapTheme = false;
    private boolean mapDataVersion = false;
    private boolean mapConfigVersion = false;
    /**
     * Join flags: spotsReady once the spot list is settled, mapReady once the chain reaches
     * openMap; whichever is set second triggers onPath.
     */
    private boolean spotsReady = false;
    private boolean mapReady = false;
    private Context context = null;
    private String mapPath;
    private String mapVersion;
    /**
     * Receiver of step text, sizes, progress and the final path. Every download handler reads this
     * field, so a later getMap call redirects the reports of any chain still running.
     */
    private ResultCallBack callBack;

    // 初始化配置
    public MapManager(Context context) {
        this.context = context;
        MAP_PATH = MapWrap.getMapPath();
        MAP_DAT = MapWrap.getMapPath() + "/dat";
        MAP_RES = MapWrap.getMapPath() + "/res";
    }

    // 读取本地缓存信息
    private String getMapInfo(String key) {
        // Keys are hashed so a full url can act as a key; returns null when nothing is stored.
        String md5 = Utils.getMd5(key);
        SharedPreferences sp = context.getSharedPreferences(MAP_INFO,
                Context.MODE_PRIVATE);
        return sp.getString(md5, null);
    }

    // 设置缓存信息，设置当前地图包对应解压后文件的路径，或最近更新地图包的url
    private void setMapInfo(String key, String info) {
        String md5 = Utils.getMd5(key);
        SharedPreferences sp = context.getSharedPreferences(MAP_INFO,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(md5, info);
        // apply writes to disk asynchronously, but the new value is visible to the next getMapInfo
        // at once.
        ed.apply();
    }

    // dp转px
    public int dip2px(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating, which rounds to the nearest pixel: 10dp at density 2.75
        // gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 通过景区信息获取地图包资源
     *
     * @param rid 景区id
     */
    public void getMapByRid(String rid, final ResultCallBack callBack) {
        // A null callback makes the whole call do nothing.
        if (callBack != null) {
            this.callBack = callBack;
            if (TextUtils.isEmpty(rid)) {
                callBack.onStep("暂无此地图");
                callBack.onPath("");
            } else {
                // The spot list and scenic info requests run side by side. Offline, the spot list
                // counts as done, so onPath waits only on the map chain.
                if (Utils.isNetworkConnected(context)) {
                    getSpotsByRid(rid);
                } else {
                    spotsReady = true;
                }
                NetTravel travel = new NetTravel(context);
                // 根据景区id获取景区信息
                travel.getScenicInfo(rid, new NetTravel.RequestCallback() {
                    @Override
                    public void onResult(int errorCode, Object data, String... params) {
                        // errorCode 1 is handled as success here and in every other callback. The
                        // scenic info supplies the pack url and version that checkMap checks.
                        if (errorCode == 1) {
                            SpotInfo info = (SpotInfo) data;
                            mapPath = info.getMapUrl();
                            mapVersion = info.getMapVersion();
                            checkMap();
                        } else {
                            callBack.onStep("该景区没有地图");
                            callBack.onPath("");
                        }
                    }
                });
            }
        }
    }

    private void getSpotsByRid(String rid) {
        // An empty id marks the spots as done at once; the path is delivered here only if the map
        // chain has already finished.
        if (TextUtils.isEmpty(rid)) {
            spotsReady = true;
            if (mapReady && this.callBack != null) {
                String path = getMapInfo(mapPath);
                this.callBack.onPath(path);
            }
        } else {
            NetTravel travel = new NetTravel(context);
            // 根据景区id获取景点列表
            travel.getSpotList(rid, new NetTravel.RequestCallback() {
                @Override
                public void onResult(int errorCode, Object data, String... params) {
                    // A failed request still sets spotsReady, so a missing spot list never holds
                    // back onPath.
                    if (errorCode == 1) {
                        mInfos = Utils.cast(data);
                    }
                    spotsReady = true;
                    if (mapReady && MapManager.this.callBack != null) {
                        String path = getMapInfo(mapPath);
                        MapManager.this.callBack.onPath(path);
                    }
                }
            });
        }
    }

    /**
     * 通过地图包URL获取地图包
     *
     * @param url 地图包url
     */
    public void getMapByUrl(String url, String version, ResultCallBack callBack) {
        // No spot list is fetched on this path, so spotsReady is set before checkMap. Only a null
        // url is rejected; an empty url goes on to checkMap.
        this.callBack = callBack;
        if (url == null) {
            callBack.onStep("该景区暂无地图数据");
            callBack.onPath("");
        } else {
            spotsReady = true;
            mapPath = url;
            mapVersion = version;
            checkMap();
        }
    }

    private void checkMap() {
        callBack.onStep("检查地图资源");
        // 检查地图数据
        String dataPath = getMapInfo(mapPath);
        if (dataPath != null) {
            L.d(TAG, "cachePath:" + dataPath + "/");
            File file = new File(MAP_DAT + "/" + dataPath);
            L.d(TAG, file.getAbsolutePath());
            if (file.exists()) {
                mapData = true;
            }
        }

        // 检查地图资源
        if (!TextUtils.isEmpty(getResMd5())) {
            mapRes = true;
        }

        // 检查地图配置
        File themeFile = new File(MAP_PATH + "/JQBMapTheme");
        if (themeFile.exists()) {
            mapTheme = true;
        }

        // 检查地图数据版本
        String localMapVersion = getMapInfo(mapPath + MAP_VERSION);
        // A missing or different stored version is overwritten only once the new data has been
        // unpacked.
        if (mapVersion != null && mapVersion.equals(localMapVersion)) {
            mapDataVersion = true;
        }
        // 检查地图资源版本
        if(Utils.getNetworkType(context)==1){
        	if(Utils.isNetworkConnected(context)){
        		if (Utils.getNetworkType(context) == 1) {
        			NetTravel travel = new NetTravel(context);
        			travel.getMapRes(new NetTravel.RequestCallback() {

        				@Override
        				public void onResult(int errorCode, Object data,
        						String... params) {
        					if (errorCode == 1) {
        						String packet_url = params[0];
        						String version = params[1];
        						String theme_url = params[2];
        						// On a version change, the new packet url and theme url are stored
        						// before anything is downloaded; the version once the pack unpacks.
        						String localVersion = getMapInfo(CONFIG_VERSION);
        						// Whichever branch runs, the chain then continues with step 1.
        						if (version.equals(localVersion)) {
        							mapConfigVersion = true;
        						} else {
        							setMapInfo(PACKET_URL, packet_url);
        							setMapInfo(THEME_URL, theme_url);
        						}
        						executeDownload(1);
        					} else {
        						callBack.onStep("连接失败！请检查网络！");
        					}
        				}
        			});
        		}
        	}else{
        		mapConfigVersion = true;
        	}
        }else{
        	mapConfigVersion = true;
        	executeDownload(1);
        }
        

    }

    private void executeDownload(int step) {
        L.d(TAG, "地图资源检查完成，结果如下：\n  地图数据" + mapData + "\n  资源数据"
                + mapRes + "\n  主题数据" + mapTheme + "\n  地图版本" + mapDataVersion
                + "\n  资源版本" + mapConfigVersion);
        // Steps run in order: 1 data, 2 resources, 3 theme, 4 open. Each step either calls the
        // next one directly or starts a download whose success handler calls it, so a failed
        // download ends the chain with only an onStep message.
        switch (step) {
            case 1:
                // 前往下载地图
            	if (Utils.getNetworkType(context) == 1) {
                if (mapData && mapDataVersion) {
                    executeDownload(2);
                } else {
                    downloadData();
                }
                }else{
                	if (mapData) {
                        executeDownload(2);
                    } else {
                        downloadData();
                    }
                }
                break;
            case 2:
                // 前往下载资源信息
            	if (Utils.getNetworkType(context) == 1) {
                if (mapRes && mapConfigVersion) {
                    executeDownload(3);
                } else {
                    downloadRes();
                }
            	}else{
            		if (mapRes) {
                        executeDownload(3);
                    } else {
                        downloadRes();
                    }
            	}
                break;
            case 3:
                // 前往下载主题
                if (mapTheme) {
                    executeDownload(4);
                } else {
                    downloadTheme();
                }
                break;
            case 4:
                // 前往打开地图
                openMap();
                break;
        }
    }

    /**
     * 下载地图数据
     */
    private void downloadData() {
        callBack.onStep("下载地图数据");
        FileService service = new FileService();
        service.downloadFile(mapPath, Consts.CACHE_PATH, "zip",
                new FileService.ResultCallBack() {

                    @Override
                    public void onResult(int errorCode, String path) {
                        if (errorCode == 1) {
                            callBack.onStep("解析文件");
                            L.d(TAG, "path:" + path);
                            // The zip is deleted whether or not unpacking worked. The value
                            // returned by unZipForMapData is a directory name under MAP_DAT, or
                            // "error" on failure.
                            String newPath = MAP_DAT;
                            String cache = FileUtils.unZipForMapData(path, newPath);
                            File file = new File(path);
                            file.delete();
                            if (cache.equals("error")) {
                                L.d(TAG, "解压失败");
                                callBack.onStep("地图解压失败");
                            } else {
                                L.d(TAG, "解压成功");
                                // The directory name and the version are stored only after a
                                // successful unzip, so an interrupted update keeps the old version
                                // and is tried again on the next check.
                                setMapInfo(mapPath, cache);
                                setMapInfo(mapPath + MAP_VERSION, mapVersion);
                                executeDownload(2);
                            }
                        } else {
                            L.d(TAG, "下载地图包失败");
                            callBack.onStep("下载文件出错，请检查网络");
                        }
                    }

                    @Override
                    public void onLength(int length) {
                        L.d(TAG, "地图大小：" + length);
                        callBack.onSize(length);
                    }

                    @Override
                    public void onProgress(int pro) {
                        L.d(TAG, "当前进度：" + pro);
                        callBack.onProgress(pro);
                    }

                });
    }

    /**
     * 下载资源
     */
    private void downloadRes() {
        // This always refetches the config and stores fresh urls (the version once the pack
        // unpacks), so downloadTheme afterwards reads the latest THEME_URL.
        callBack.onStep("检查地图配置信息");
        NetTravel travel = new NetTravel(context);
        travel.getMapRes(new NetTravel.RequestCallback() {

            @Override
            public void onResult(int errorCode, Object data,
                                 String... params) {
                if (errorCode == 1) {
                    String packet_url = params[0];
                    // Declared final so the nested download handler can store it, which it does
                    // only after the unzip succeeds.
                    final String version = params[1];
                    String theme_url = params[2];
                    setMapInfo(PACKET_URL, packet_url);
                    setMapInfo(THEME_URL, theme_url);
                    callBack.onStep("下载地图资源文件");
                    FileService service = new FileService();
                    service.downloadFile(packet_url, Consts.CACHE_PATH,
                            "zip", new FileService.ResultCallBack() {

                                @Override
                                public void onResult(int errorCode,
                                                     String path) {
                                    if (errorCode == 1) {
                                        callBack.onStep("解析文件");
                                        L.d(TAG, "下载资源成功");
                                        String newPath = MAP_RES;
                                        // Unzips into MAP_RES without clearing it first, so files
                                        // from older packs stay unless a new entry overwrites
                                        // them.
                                        boolean res = unZipForRes(path,
                                                newPath);
                                        File file = new File(path);
                                        file.delete();
                                        if (!res) {
                                            L.d(TAG, "解压失败");
                                            callBack.onStep("地图解压失败");
                                        } else {
                                            L.d(TAG, "解压成功");
                                            // Stores the folder's path hash under MAP_RES, then
                                            // the config version, before going on to step 3.
                                            String md5 = getResMd5();
                                            setMapInfo(MAP_RES, md5);
                                            setMapInfo(CONFIG_VERSION, version);
                                            executeDownload(3);
                                        }
                                    } else {
                                        L.d(TAG, "下载资源失败");
                                        callBack.onStep("下载文件出错，请检查网络");
                                    }
                                }

                                @Override
                                public void onLength(int length) {
                                    callBack.onSize(length);
                                }

                                @Override
                                public void onProgress(int pro) {
                                    callBack.onProgress(pro);
                                }

                            });
                } else {
                    callBack.onStep("连接失败！请检查网络！");
                }
            }

        });
    }

    /**
     * 下载主题
     */
    private void downloadTheme() {
        callBack.onStep("下载地图配置文件");
        // The theme url comes from preferences, written by checkMap on a version change or by
        // downloadRes.
        String theme_url = getMapInfo(THEME_URL);
        FileService configService = new FileService();
        configService.downloadFile(theme_url, Consts.CACHE_PATH, "zip",
                new FileService.ResultCallBack() {

                    @Override
                    public void onResult(int stat, String path) {
                        // The parse message is sent before stat is checked, so it also appears
                        // when the download failed.
                        callBack.onStep("解析文件");
                        if (stat == 1) {
                            String newPath = MAP_PATH;
                            // Unzips into MAP_PATH, where checkMap looks for JQBMapTheme; the
                            // returned name is only tested against "error".
                            String config = FileUtils.unZipForMapData(path, newPath);
                            File file = new File(path);
                            file.delete();
                            if (config.equals("error")) {
                                L.d(TAG, "解压失败");
                                callBack.onStep("下载文件出错，请检查网络");
                            } else {
                                L.d(TAG, "解压成功");
                                executeDownload(4);
                            }
                        } else {
                            L.d(TAG, "下载主题失败");
                            callBack.onStep("下载文件出错，请检查网络");
                        }
                    }

                    @Override
                    public void onLength(int length) {
                        callBack.onSize(length);
                    }

                    @Override
                    public void onProgress(int pro) {
                        callBack.onProgress(pro);
                    }
                });
    }

    /**
     * 判断地图动作完成，在回调中赋值给地图服务接口地图数据路径
     */
    private void openMap() {
        // mapReady is set even while spots are pending, so getSpotsByRid's handler can deliver the
        // path later.
        mapReady = true;
        if (spotsReady) {
            // The path is the directory name stored under mapPath, relative to MAP_DAT.
            String path = getMapInfo(mapPath);
            callBack.onPath(path);
        } else {
            callBack.onStep("获取景点列表");
        }
    }

    // 根据资源目录下的文件路径计算MD5
    private String getResMd5() {
        // Not a hash of file contents: it hashes the joined absolute paths of MAP_RES's top-level
        // entries, so it changes only when entry names change, and it is "" when the folder is
        // missing or empty.
        File resfile = new File(MAP_RES);
        String md5 = "";
        if (resfile.exists()) {
            File[] list = resfile.listFiles();
            if (list != null && list.length != 0) {
                for (File file : list) {
                    md5 += file.getAbsolutePath();
                }
                L.d(TAG, "md5:" + md5);
            }
        }
        return TextUtils.isEmpty(md5) ? "" : Utils.getMd5(md5);
    }

    // 解压
    protected static boolean unZipForRes(String filePath, String outPath) {
        ZipInputStream zin = null;
        try {
            File out = new File(outPath);
            // Creates the target first so that isInsideDir can compare against its canonical path.
            out.mkdirs();
            zin = new ZipInputStream(new FileInputStream(
                    filePath));
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                L.d(TAG, entry.getName());
                boolean isDirectory = entry.isDirectory();
                if (isDirectory) {
                    // Directory entries are resolved under outPath and must stay inside it before
                    // they are created.
                    File zipRes = new File(outPath, entry.getName());
                    if (!isInsideDir(out, zipRes)) {
                        throw new IOException("Entry is outside of the target dir: " + entry.getName());
                    }
                    L.d(TAG, "dir:" + zipRes);
                    if (!zipRes.exists()) {
                        if (!zipRes.mkdirs()) {
                            throw new IOException("Cannot create dir: " + entry.getName());
                        }
                    }
                    zin.closeEntry();
                } else {
                    // For a file entry, the bare entry name is split into a folder part and a file
                    // name. Entry "a/b/c.png" gives folder part "a/b/" and name "c.png": the
                    // folder outPath/a/b/ is created, while the bytes go to outPath/c.png.
                    File tempFile = new File(entry.getName());
                    if (tempFile.isDirectory()) {
                        tempFile.mkdirs();
                    }
                    L.d(TAG, "Name:" + tempFile.getName());
                    L.d(TAG, "Path:" + tempFile.getPath());
                    String filePathNow = tempFile.getPath();
                    filePathNow = filePathNow.substring(0,
                            filePathNow.lastIndexOf((tempFile.getName())));
                    File tempParent = new File(outPath + "/" + filePathNow);
                    File target = new File(outPath + "/" + tempFile.getName());
                    // Both the created folder and the written file must resolve inside outPath.
                    // Any entry that escapes throws, and the catch turns that into false, possibly
                    // after earlier entries were already written.
                    if (!isInsideDir(out, tempParent) || !isInsideDir(out, target)) {
                        throw new IOException("Entry is outside of the target dir: " + entry.getName());
                    }
                    if (tempParent.isDirectory()) {
                        L.d("==================================");
                    }
                    tempParent.mkdirs();
                    FileOutputStream fout = new FileOutputStream(target);
                    DataOutputStream dout = new DataOutputStream(fout);
                    try {
                        // Copies the current entry in 1 KB chunks until read returns -1 at the end
                        // of that entry; the finally closes the output even when a write fails.
                        byte[] b = new byte[1024];
                        int len;
                        while ((len = zin.read(b)) != -1) {
                            dout.write(b, 0, len);
                        }
                    } finally {
                        dout.close();
                        fout.close();
                    }
                    zin.closeEntry();
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (zin != null) {
                try {
                    zin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 判断文件是否位于指定目录之内
    private static boolean isInsideDir(File dir, File file) throws IOException {
        // Canonical paths resolve ".." and links, so "res/../x" lands outside. The separator
        // suffix stops a sibling such as "res2" from matching a base of "res".
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.equals(base) || path.startsWith(base + File.separator);
    }

    /**
     * Fetches map data for rid and, on success, gathers the id, name and type of each entry into
     * three parallel lists, parsing id and type as integers.
     */
    protected void UpdateMapData(String rid, String name) {
        NetTravel travel = new NetTravel(context);
        travel.updateMapData(rid, new NetTravel.RequestCallback() {
            @Override
            public void onResult(int errorCode, Object data, String... params) {
                if (errorCode == 1) {
                    ArrayList<MapData> datas = Utils.cast(data);
                    if (datas != null) {
                        ArrayList<Integer> ids = new ArrayList<>();
                        ArrayList<String> names = new ArrayList<>();
                        ArrayList<Integer> types = new ArrayList<>();
                        for (MapData map : datas) {
                            // Entries without an id are skipped in all three lists at once, so the
                            // same index in each list refers to the same entry.
                            if (map.getId() != null) {
                                ids.add(Integer.parseInt(map.getId()));
                                names.add(map.getName());
                                types.add(Integer.parseInt(map.getType()));
                            }
                        }
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                            }

                        };
                    }
                }
            }
        });
    }

}
