/*
 * Downloads, unpacks and caches an offline map for a scenic area, then passes the cached data
 * folder name to a ResultCallBack. Both public entry points open a progress dialog, set mapPath
 * and mapVersion, and call checkMap. checkMap sets five flags from files under the app's files
 * directory and from SharedPreferences, sometimes asks the server for the current resource
 * version, and then starts executeDownload(1). Steps 1 to 4 handle map data, engine resources, the
 * theme, and opening the map. Each step either moves straight on or starts a download whose
 * success callback calls the next step, so the chain halts at the first failure with an error
 * message in the dialog. UpdateMapData runs apart from this chain and writes a server POI list
 * into a map database.
 */
package com.qualatia.tips.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualatia.tips.R;
import com.qualatia.tips.entity.MapData;
import com.qualatia.tips.entity.SpotInfo;
import com.qualatia.tips.service.FileService;
import com.qualatia.tips.service.NetTravel;
import com.qualalia.mapsdk.MapDBHelper;
import com.qualalia.mapsdk.MapPoi;
import com.qualalia.mapsdk.MapWrap;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MapManager {

    private static final String TAG = MapManager.class.getSimpleName(); // 类名称：本类日志输出调用标识

    private static final String MAP_INFO = "tips_jmap_info"; // 本类缓存文件名称

    private static final String CONFIG_VERSION = "jmap_version_url"; // 缓存项key：引擎相关资源版本

    private static final String MAP_VERSION = "jmap_map_version"; // 缓存项key：地图版本

    private static final String RES_MD5 = "jmap_res_md5"; // 缓存项key：资源MD5值

    private static final String PACKET_URL = "jmap_packet_url"; // 缓存项key：地图资源下载URL

    private static final String THEME_URL = "jmap_theme_url"; // 缓存项key：地图主题下载URL

    private Context context;

    private String MAP_PATH; // 地图总目录

    private String MAP_DAT; // 地图数据目录

    private String MAP_RES; // 地图资源目录

    private boolean mapData = false; // 地图数据检查结果

    private boolean mapRes = false; // 地图资源检查结果

    private boolean mapTheme = false; // 地图主题检查结果

    private boolean mapDataVersion = false; // 地图版本检查结果

    private boolean mapConfigVersion = false; // 地图配置检查结果

    private String mapPath; // 地图缓存路径

    private String mapVersion; // 地图版本号

    /**
     * The dialog and its four views are created in showDialog. Every entry point calls showDialog
     * first, so all later steps expect these fields to be set.
     */
    private Dialog mDialog;

    private TextView downloadItem;

    private ProgressBar downloadProgress;

    private TextView downloadSize;

    private TextView downloadOver;

    /**
     * Stored so that openMap can return the path at the end of the chain of asynchronous
     * downloads.
     */
    private ResultCallBack callBack;

    public MapManager(Context context) {
        this.context = context;
        // All map files live in the app's private files directory, with data in map/dat, resources
        // in map/res and the theme at the map root.
        MAP_PATH = context.getFilesDir().getAbsolutePath() + "/map";
        MAP_DAT = context.getFilesDir().getAbsolutePath() + "/map/dat";
        MAP_RES = context.getFilesDir().getAbsolutePath() + "/map/res";
    }

    /**
     * 获取地图缓存信息
     */
    private String getMapInfo(String key) {
        // The logical key, which may be a whole map URL, is hashed into a fixed-length preference
        // key. Reads and writes must hash the same way. Returns null when the key was never
        // stored.
        String md5 = Utils.getMd5(key);
        SharedPreferences sp = context.getSharedPreferences(MAP_INFO, Context.MODE_PRIVATE);
        return sp.getString(md5, null);
    }

    /**
     * 设置地图缓存信息
     */
    private void setMapInfo(String key, String info) {
        String md5 = Utils.getMd5(key);
        SharedPreferences sp = context.getSharedPreferences(MAP_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(md5, info);
        // apply() writes to disk in the background, but the new value is visible to getMapInfo in
        // this process at once, so the next step can read it right away.
        editor.apply();
    }

    /**
     * 显示下载Dialog
     */
    private void showDialog() {
        View view = View.inflate(context, R.layout.include_jmap_popup, null);
        downloadItem = (TextView) view.findViewById(R.id.include_jmap_text);
        downloadProgress = (ProgressBar) view.findViewById(R.id.include_jmap_progressBar);
        // Resets the bar because each entry point builds a fresh dialog, which replaces the view
        // references of any earlier one.
        downloadProgress.setProgress(0);
        downloadSize = (TextView) view.findViewById(R.id.include_jmap_size);
        downloadOver = (TextView) view.findViewById(R.id.include_jmap_progress);
        mDialog = new Dialog(context, R.style.dialog);
        mDialog.setCanceledOnTouchOutside(false); // 设置不会点Dialog以外的区域取消Dialog
        mDialog.setContentView(view);
        mDialog.show();
    }

    /**
     * 回调事件
     */
    public interface ResultCallBack {

        /**
         * @param path
         *            ：地图缓存路径
         */
        void onPath(String path);

    }

    public void getMapByRid(String rid, final ResultCallBack callBack) {
        showDialog();
        this.callBack = callBack;
        // For a null rid, the callback gets an empty string instead of a folder name, and no
        // network request is made.
        if (rid == null) {
            downloadItem.setText("暂无此地图");
            callBack.onPath("");
        } else {
            NetTravel travel = new NetTravel(context);
            travel.getScenicInfo(rid, new NetTravel.RequestCallback() {
                @Override
                public void onResult(int errorCode, Object data, String... params) {
                    // Only errorCode 1 moves on. In that case data is a SpotInfo whose map URL and
                    // version drive the rest of the check.
                    if (errorCode == 1) {
                        SpotInfo info = (SpotInfo) data;
                        mapPath = info.getMapUrl();
                        mapVersion = info.getMapVersion();
                        checkMap();
                    } else {
                        downloadItem.setText("该景区没有地图");
                        callBack.onPath("");
                    }
                }
            });
        }
    }

    /**
     * 获取地图入口
     */
    public void getMapByUrl(String url, String version, final ResultCallBack callBack) {
        showDialog();
        this.callBack = callBack;
        if (url == null) {
            downloadItem.setText("该景区暂无地图数据");
            callBack.onPath("");
        } else {
            mapPath = url;
            mapVersion = version;
            checkMap();
        }
    }

    /**
     * 检查缓存：地图数据、地图相关资源、地图主题
     */
    private void checkMap() {
        downloadItem.setText(context.getString(R.string.check_map_data));
        // 检查地图数据
        String dataPath = getMapInfo(mapPath);
        // dataPath is the folder name that downloadData saved under the map URL after unzipping.
        // The data flag is set only if that folder still exists under map/dat.
        if (dataPath != null) {
            L.d(TAG, "cachePath:" + dataPath + "/");
            File file = new File(MAP_DAT + "/" + dataPath);
            L.d(TAG, file.getAbsolutePath());
            if (file.exists()) {
                mapData = true;
            }
        }
        // 检查资源文件
        if (!TextUtils.isEmpty(getResMd5())) {
            mapRes = true;
        }
        // 检查主题文件
        File themeFile = new File(MAP_PATH + "/JQBMapTheme");
        // The theme counts as present as soon as map/JQBMapTheme exists, whatever its version.
        if (themeFile.exists()) {
            mapTheme = true;
        }
        // 检查地图版本
        String localMapVersion = getMapInfo(mapPath + MAP_VERSION);
        // A null server version never matches. When the versions differ, the new version is stored
        // only after step 1 has downloaded and unpacked the data. A later check compares against
        // this stored value.
        if (mapVersion != null && mapVersion.equals(localMapVersion)) {
            mapDataVersion = true;
        }

        // 检查引擎相关资源版本、本地地图是否需要更新
        if (Utils.getNetworkType(context) == 1) {
            if (Utils.isNetworkConnected(context)) {
                // 检查引擎相关资源更新：当前版本号、地图还是主题
                if (Utils.getNetworkType(context) == 1) {
                    NetTravel travel = new NetTravel(context);
                    travel.getMapRes(MapWrap.engineVersion(), new NetTravel.RequestCallback() {
                        @Override
                        public void onResult(int errorCode, Object data, String... params) {
                            if (errorCode == 1) {
                                // The reply parameters are, in order, the resource package URL,
                                // the resource version and the theme URL.
                                String packet_url = params[0];
                                String version = params[1];
                                String theme_url = params[2];
                                String localVersion = getMapInfo(CONFIG_VERSION);
                                // The version is compared with the one downloadRes saved after its
                                // last successful unpack. On a mismatch, the new URLs are saved
                                // now so that downloadTheme can read THEME_URL later.
                                if (version.equals(localVersion)) {
                                    mapConfigVersion = true;
                                } else {
                                    setMapInfo(PACKET_URL, packet_url);
                                    setMapInfo(THEME_URL, theme_url);
                                }
                                // Runs whether or not the versions match. A mismatch only leaves
                                // mapConfigVersion false, so step 2 then downloads.
                                executeDownload(1);
                            } else {
                                // The chain stops here, and the dialog stays open showing the
                                // network error.
                                downloadItem.setText(context.getString(R.string.net_error));
                                MobclickAgent.onEvent(context,"tp_map_error");
                            }
                        }
                    });
                }
            } else {
                mapConfigVersion = true;
                executeDownload(1);
            }
        } else {
            mapConfigVersion = true;
            executeDownload(1);
        }
    }

    /**
     * 执行下载步骤
     */
    private void executeDownload(int step) {
        L.d(TAG, "地图资源检查完成，结果如下：\n  地图数据" + mapData + "\n  资源数据" + mapRes + "\n  主题数据" + mapTheme
                + "\n  地图版本" + mapDataVersion + "\n  资源版本" + mapConfigVersion);
        // Each case either recurses to the next step at once or starts a download whose success
        // callback calls the following step. For example, with network type 1, mapData true and
        // mapDataVersion false, step 1 calls downloadData, and step 2 runs only after it succeeds.
        switch (step) {
            case 1: // 检查地图数据
                if (Utils.getNetworkType(context) == 1) {
                    if (mapData && mapDataVersion) {
                        executeDownload(2);
                    } else {
                        downloadData();
                    }
                } else {
                    // For any other network type, the version flag is ignored and cached data is
                    // used as long as its folder exists.
                    if (mapData) {
                        executeDownload(2);
                    } else {
                        downloadData();
                    }
                }
                break;
            case 2: // 检查图片资源
                if (Utils.getNetworkType(context) == 1) {
                    if (mapRes && mapConfigVersion) {
                        executeDownload(3);
                    } else {
                        downloadRes();
                    }
                } else {
                    // As in step 1, only existing files are required here. The resource version
                    // flag matters only for network type 1.
                    if (mapRes) {
                        executeDownload(3);
                    } else {
                        downloadRes();
                    }
                }
                break;
            case 3: // 检查地图主题
                // The theme is checked only for presence, for every network type.
                if (mapTheme) {
                    executeDownload(4);
                } else {
                    downloadTheme();
                }
                break;
            case 4: // 弹Dialog执行加载
                openMap();
                break;
            default:
                break;
        }
    }

    /**
     * 下载地图数据
     */
    private void downloadData() {
        downloadItem.setText(context.getString(R.string.download_map_dat));
        FileService service = new FileService();
        // The map package goes to Consts.CACHE_PATH as a zip file. The zip's path comes back in
        // onResult.
        service.downloadFile(mapPath, Consts.CACHE_PATH, "zip", new FileService.ResultCallBack() {
            @Override
            public void onResult(int errorCode, String path) {
                if (errorCode == 1) {
                    downloadItem.setText(context.getString(R.string.unzip_file));
                    L.d(TAG, "path:" + path);
                    String newPath = MAP_DAT;
                    // unZipForMapData returns the unpacked folder name, or the string "error",
                    // which is treated as failure.
                    String cache = FileUtils.unZipForMapData(path, newPath);
                    File file = new File(path);
                    // The zip is deleted before the result is checked, so a failed unpack also
                    // leaves no package behind.
                    file.delete();
                    if (cache.equals("error")) {
                        L.d(TAG, "解压失败");
                        downloadItem.setText(context.getString(R.string.unzip_map_error));
                        MobclickAgent.onEvent(context,"tp_map_error");
                    } else {
                        L.d(TAG, "解压成功");
                        // The folder name and version are saved only after a successful unpack. A
                        // later checkMap therefore never finds a version stored for incomplete
                        // data.
                        setMapInfo(mapPath, cache); // 缓存解压文件名称
                        setMapInfo(mapPath + MAP_VERSION, mapVersion);
                        executeDownload(2);
                    }
                } else {
                    L.d(TAG, "下载地图包失败");
                    downloadItem.setText(context.getString(R.string.download_error));
                    MobclickAgent.onEvent(context,"tp_map_error");
                }
            }

            @Override
            public void onLength(int length) {
                L.d(TAG, "地图大小：" + length);
                downloadSize.setText("/" + Utils.bytes2kb(length));
                // The bar's maximum and progress both use the raw byte counts. bytes2kb is applied
                // only to the text labels.
                downloadProgress.setMax(length);
            }

            @Override
            public void onProgress(int progress) {
                L.d(TAG, "当前进度：" + progress);
                downloadOver.setText(Utils.bytes2kb(progress));
                downloadProgress.setProgress(progress);
            }
        });
    }

    /**
     * 下载地图资源
     */
    private void downloadRes() {
        downloadItem.setText(context.getString(R.string.check_map_config));
        NetTravel travel = new NetTravel(context);
        // Fetches the resource config again, because checkMap may have skipped the request or only
        // compared versions.
        travel.getMapRes(MapWrap.engineVersion(), new NetTravel.RequestCallback() {
            @Override
            public void onResult(int errorCode, Object data, String... params) {
                if (errorCode == 1) {
                    String packet_url = params[0];
                    final String version = params[1];
                    String theme_url = params[2];

                    // 拿到配置文件后，先备份一下
                    setMapInfo(PACKET_URL, packet_url);
                    setMapInfo(THEME_URL, theme_url);

                    downloadItem.setText(context.getString(R.string.download_map_res));
                    FileService service = new FileService();
                    service.downloadFile(packet_url, Consts.CACHE_PATH, "zip", new FileService.ResultCallBack() {
                        @Override
                        public void onResult(int errorCode, String path) {
                            if (errorCode == 1) {
                                downloadItem.setText(context.getString(R.string.unzip_file));
                                L.d(TAG, "下载资源成功");
                                boolean res;
                                String newPath = MAP_RES;
                                try {
                                    File zippath = new File(path);
                                    // upZipFile throws IOException on failure. That sends control
                                    // to the catch block, so res ends up false.
                                    FileUtils.upZipFile(zippath, newPath);
                                    res = true;

                                    // After unpacking, the contents of each direct subfolder of
                                    // map/res are moved up into map/res itself, one level only.
                                    File file = new File(newPath);
                                    File[] child = file.listFiles();
                                    if (child != null) {
                                        for (int i = 0; i < child.length; i++) {
                                            File file1 = child[i];
                                            if (file1.isDirectory()) {
                                                FileUtils.moveFolder(file1.getAbsolutePath(), newPath);
                                            }
                                        }
                                    }

                                } catch (IOException e) {
                                    L.e(TAG, e.toString());
                                    res = false;
                                }
                                File file = new File(path);
                                // The zip is deleted whether unpacking succeeded or failed.
                                file.delete(); // 删除zip
                                if (!res) {
                                    L.d(TAG, "解压失败");
                                    MobclickAgent.onEvent(context,"tp_map_error");
                                    downloadItem.setText(context.getString(R.string.unzip_map_error));
                                } else {
                                    L.d(TAG, "解压成功");
                                    // The hash of the file listing is saved under MAP_RES, and
                                    // CONFIG_VERSION is saved only now. A failed resource install
                                    // therefore still shows as outdated on the next check.
                                    String md5 = getResMd5();
                                    setMapInfo(MAP_RES, md5);
                                    setMapInfo(CONFIG_VERSION, version);
                                    executeDownload(3);
                                }

                            } else {
                                downloadItem.setText(context.getString(R.string.download_error));
                                MobclickAgent.onEvent(context,"tp_map_error");
                            }
                        }

                        @Override
                        public void onLength(int length) {
                            downloadSize.setText("/" + Utils.bytes2kb(length));
                            downloadProgress.setMax(length);
                        }

                        @Override
                        public void onProgress(int progress) {
                            downloadOver.setText(Utils.bytes2kb(progress));
                            downloadProgress.setProgress(progress);
                        }
                    });
                } else {
                    downloadItem.setText(context.getString(R.string.net_error));
                    MobclickAgent.onEvent(context,"tp_map_error");
                }
            }
        });
    }

    /**
     * 下载地图主题
     */
    private void downloadTheme() {
        downloadItem.setText(context.getString(R.string.download_map_config));
        // Reads the theme URL that checkMap saved on a version mismatch or that downloadRes saved
        // on its last run.
        String theme_url = getMapInfo(THEME_URL);
        FileService conService = new FileService();
        conService.downloadFile(theme_url, Consts.CACHE_PATH, "zip", new FileService.ResultCallBack() {
            @Override
            public void onResult(int errorCode, String path) {
                downloadItem.setText(context.getString(R.string.unzip_file));
                if (errorCode == 1) {
                    String newPath = MAP_PATH;
                    // The theme is unpacked into the map root, where checkMap looks for
                    // JQBMapTheme.
                    String config = FileUtils.unZipForMapData(path, newPath);
                    File file = new File(path);
                    file.delete();
                    if (config.equals("error")) {
                        L.d(TAG, "解压失败");
                        downloadItem.setText(context.getString(R.string.download_error));
                        MobclickAgent.onEvent(context,"tp_map_error");
                    } else {
                        L.d(TAG, "解压成功");
                        executeDownload(4);
                    }
                } else {
                    downloadItem.setText(context.getString(R.string.download_error));
                    MobclickAgent.onEvent(context,"tp_map_error");
                }
            }

            @Override
            public void onLength(int length) {
                downloadSize.setText("/" + Utils.bytes2kb(length));
                downloadProgress.setMax(length);
            }

            @Override
            public void onProgress(int progress) {
                downloadOver.setText(Utils.bytes2kb(progress));
                downloadProgress.setProgress(progress);
            }
        });
    }

    /**
     * openMap
     */
    private void openMap() {
        if (callBack != null) {
            // The path passed on is the folder name stored under the map URL, relative to map/dat,
            // not an absolute path.
            String path = getMapInfo(mapPath);
            callBack.onPath(path);
        }
        // The dialog is dismissed only here, so a failed step leaves it open with its error
        // message.
        mDialog.dismiss();
    }

    /**
     * Joins the absolute paths of the direct children of map/res and returns the MD5 of that
     * string, or an empty string when there are none. For example, files a and b give the MD5 of
     * ".../map/res/a.../map/res/b". The value changes when names change, not when contents change,
     * and it depends on the order listFiles returns.
     */
    private String getResMd5() {
        File resfile = new File(MAP_RES);
        String md5 = "";
        if (resfile.exists()) {
            File[] list = resfile.listFiles();
            if (list != null && list.length != 0) {
                for (File file : list) {
                    md5 = md5 + file.getAbsolutePath();
                }
                L.d(TAG, "md5:" + md5);
            }
        }
        if (TextUtils.isEmpty(md5)) { // 资源不存在
            return "";
        } else { // 资源存在
            return Utils.getMd5(md5);
        }
    }

    public void UpdateMapData(final String rid, final String name) {
        NetTravel travel = new NetTravel(context);
        travel.updateMapData(rid, MapWrap.engineVersion(), new NetTravel.RequestCallback() {
            @Override
            public void onResult(int errorCode, Object data, String... params) {
                if (errorCode == 1) {
                    // Only errorCode 1 is handled. Any other code, or a null list, writes nothing.
                    ArrayList<MapData> datas = (ArrayList<MapData>) Utils.cast(data);
                    if (datas != null) {
                        MapDBHelper helper = new MapDBHelper();
                        // The database is opened by the given name with "i_view_p". If open fails,
                        // nothing is written and nothing is closed.
                        if (helper.open(name, "i_view_p")) {
                            for (MapData map : datas) {
                                // Entries without an id are skipped. Integer.parseInt throws
                                // NumberFormatException if the type or id is not numeric.
                                if (map.getId() != null) {
                                    MapPoi poi = new MapPoi();
                                    poi.set(map.getName(), Integer.parseInt(map.getType()), Integer.parseInt(map.getId()));
                                    helper.addPoi(poi);
                                }
                            }
                            // update() is called once after all POIs are added, then the helper is
                            // closed.
                            helper.update();
                            helper.close();
                        }
                    }
                }
            }
        });
    }

}
