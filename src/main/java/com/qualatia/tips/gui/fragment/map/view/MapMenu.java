/*
 * Menu in the map's top-right corner with three buttons: a filter popup that switches which POI
 * layer the map shows, a nearby popup that forwards the chosen kind of place to a listener, and an
 * audio button. init must run before any button is used, because it inflates the buttons and
 * stores the map the filter options act on. Each tap on a popup button builds a new popup, which
 * closes on any choice, on a tap on its own background, or on a touch outside it.
 */
package com.qualatia.tips.gui.fragment.map.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.common.lib.util.DisplayUtils;
import com.qualatia.tips.R;

/**
 * 地图右上角菜单
 *
 */
public class MapMenu extends FrameLayout {


    /**
     * Every callback checks this for null, so events before setMapMenuClickListener are dropped.
     */
    private MenuClickListener menuListener;
    private JMapView mapView;
    private Window window;

    /**
     * Layer codes handed to JMapView.showPOILayer; each filter option maps to one of them.
     */
    private final int TYPE_ALL = 0; // 全部
    private final int TYPE_SPOT = 1; // 景点
    private final int TYPE_WC = 2; // 厕所
    private final int TYPE_SHOP = 3; // 商店
    private final int TYPE_DOOR = 4; // 大门
    private final int TYPE_RECOMMEND = 5; // 推荐

    public MapMenu(Context context) {
        super(context);
    }

    public MapMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both constructors leave the view empty; this adds the menu content, so calling it twice adds
     * a second copy.
     */
    public void init(JMapView mapView, Window window) {
        this.window = window;
        this.mapView = mapView;
        View rootView = View.inflate(getContext(), R.layout.jmap_right_top_menu, null);
        // 筛选
        final View selectButton = rootView.findViewById(R.id.jmap_select);
        selectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is passed as anchor so the popup drops down from it.
                showSelectPopup(selectButton);
            }
        });

        final View nearButton = rootView.findViewById(R.id.jmap_near);
        nearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNearPopup(nearButton);
            }
        });
        // Audio opens no popup; the tap goes straight to the listener.
        rootView.findViewById(R.id.jmap_audio).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onAudioClick();
                }
            }
        });
        addView(rootView);
    }

    /**
     * 展示筛选弹窗
     *
     * @param anchorView
     */
    public void showSelectPopup(View anchorView) {
        View popupView = View.inflate(getContext(), R.layout.jmap_right_top_menu_popup, null);
        // Full width and 260 dp tall, converted to pixels for this screen.
        final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, DisplayUtils
                .dip2px(getContext(), 260));
        popupView.findViewById(R.id.jmap_select_all).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option switches the layer first and then closes the popup.
                mapView.showPOILayer(TYPE_ALL);
                popupWindow.dismiss();
            }
        });
        popupView.findViewById(R.id.jmap_select_recommend).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.showPOILayer(TYPE_RECOMMEND);
                popupWindow.dismiss();
            }
        });
        popupView.findViewById(R.id.jmap_select_spot).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.showPOILayer(TYPE_SPOT);
                popupWindow.dismiss();
            }
        });
        popupView.findViewById(R.id.jmap_select_shop).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.showPOILayer(TYPE_SHOP);
                popupWindow.dismiss();
            }
        });
        popupView.findViewById(R.id.jmap_select_wc).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.showPOILayer(TYPE_WC);
                popupWindow.dismiss();
            }
        });
        popupView.findViewById(R.id.jmap_select_door).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.showPOILayer(TYPE_DOOR);
                popupWindow.dismiss();
            }
        });
        // A tap on the popup's empty area, outside any option, closes it without changing the
        // layer.
        popupView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Focusable, together with a background drawable and outside touch, lets a touch outside
        // the popup or the back key dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // The negative y offset starts the popup 36 dp above the anchor's bottom edge instead of
        // just below it.
        popupWindow.showAsDropDown(anchorView, 0, -DisplayUtils.dip2px(getContext(), 36));
    }

    /**
     * 展示附近内容弹窗
     *
     * @param anchorView
     */
    public void showNearPopup(View anchorView) {
        View popupView = View.inflate(getContext(), R.layout.jmap_right_top_near_menu_popup, null);
        // Shorter than the filter popup, 150 dp, for its three options.
        final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, DisplayUtils
                .dip2px(getContext(), 150));
        popupView.findViewById(R.id.jmap_near_wc).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the filter options, these dismiss first and then notify the listener;
                // without a listener a tap only closes the popup.
                popupWindow.dismiss();
                if (menuListener != null) {
                    menuListener.onNearWcClick();
                }
            }
        });
        popupView.findViewById(R.id.jmap_near_ticket).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (menuListener != null) {
                    menuListener.onNearTicketClick();
                }
            }
        });
        popupView.findViewById(R.id.jmap_near_door).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (menuListener != null) {
                    menuListener.onNearDoorClick();
                }
            }
        });
        popupView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // Same placement as the filter popup, 36 dp above the anchor's bottom edge.
        popupWindow.showAsDropDown(anchorView, 0, -DisplayUtils.dip2px(getContext(), 36));
    }


    /**
     * 设置右上角菜单的监听事件
     *
     * @param listener
     */
    public void setMapMenuClickListener(MenuClickListener listener) {
        this.menuListener = listener;
    }

    /**
     * 地图右上角菜单的事件回调
     */
    public interface MenuClickListener {

        void onNearWcClick();

        void onNearTicketClick();

        void onNearDoorClick();

        void onAudioClick();

    }
}
