/*
 * Lists a city's scenic spots, each with a photo, a name, the distance from the current location,
 * and badges for map, tips and audio guide. The data starts empty and grows through addData or is
 * emptied by clearData. Neither call notifies the list, so callers must call notifyDataSetChanged
 * afterwards. Each getView call binds every field of the row, so a recycled view shows nothing
 * left over from an earlier row.
 */
package com.qualatia.tips.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatia.tips.R;
import com.qualatia.tips.entity.SpotInfo;
import com.qualatia.tips.utils.LocationUtils;
import com.qualatia.tips.utils.ScreenUtils;
import com.qualatia.tips.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 城市景区信息列表适配器
 */
public class SpotInfoAdapter extends BaseAdapter {
    private Context mContext;

    private ArrayList<SpotInfo> mSpots;
    /**
     * Display options shared by every row's image load, fetched once per adapter.
     */
    private DisplayImageOptions mOptions;

    public SpotInfoAdapter(Context cxt) {
        this.mContext = cxt;
        mSpots = new ArrayList<SpotInfo>();
        mOptions = Utils.getListOptions();
    }

    /**
     * Appends without checking, so duplicates are kept, and spots must not be null.
     */
    public void addData(ArrayList<SpotInfo> spots) {
        mSpots.addAll(spots);
    }

    public void clearData() {
        mSpots.clear();
    }

    @Override
    public int getCount() {
        return mSpots.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_spot_info, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SpotInfo item = mSpots.get(position);
        if (!TextUtils.isEmpty(item.getPhoto())) {
            int w = ScreenUtils.getScreenWidth(mContext);
            // Requests an image sized to the full screen width and 180dp high.
            ImageLoader.getInstance().displayImage(
                    Utils.getSimpleUrl(mContext, item.getPhoto(), w, ScreenUtils.dip2px(mContext, 180), false),
                    holder.cityIco, mOptions);
        } else {
            // Passing null still goes through the loader, which applies mOptions to the empty case
            // instead of leaving the recycled row's previous photo.
            ImageLoader.getInstance().displayImage(null, holder.cityIco, mOptions);
        }
        holder.cityName.setText(item.getName());
        try {
            // A longitude of exactly 0 is taken to mean no known location.
            if (LocationUtils.lng != 0) {
                // This divides by 1000 and rounds to one decimal; with the km suffix it treats
                // Utils.distance as metres. For example, 12345 gives round(123.45) = 123, then
                // 12.3km.
                double dis = (double) Math.round(Utils.distance(LocationUtils.lng, LocationUtils.lat, Double.parseDouble(item.getLng()),
                        Double.parseDouble(item.getLat())) / 100) / 10;
                String distance = dis + "km";
                holder.distance.setText(distance);
            } else {
                holder.distance.setText(mContext.getString(R.string.city_info_distance_none));
            }
        } catch (Exception e) {
            // Any failure, such as a spot's lat or lng that does not parse, falls back to the
            // no-distance text.
            holder.distance.setText(mContext.getString(R.string.city_info_distance_none));
        }
        // Each badge sets both VISIBLE and GONE, so a recycled row never keeps another spot's
        // badges.
        if (item.getHasMap() != 0) {
            //有地图
            holder.map.setVisibility(View.VISIBLE);
        } else {
            holder.map.setVisibility(View.GONE);
        }
        if (item.getHasTips() != 0) {
            //有当地贴士
            holder.tips.setVisibility(View.VISIBLE);
        } else {
            holder.tips.setVisibility(View.GONE);
        }
        // A null audio list and an empty one both hide the audio badge.
        if (item.getAudio() != null && item.getAudio().size() != 0) {
            //有导览
            holder.audio.setVisibility(View.VISIBLE);
        } else {
            holder.audio.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView cityIco;
        TextView cityName;
        TextView distance;
        View map;
        View audio;
        View tips;

        /**
         * Looks the views up once per inflated row, so later binds skip findViewById.
         */
        ViewHolder(View v) {
            cityIco = (ImageView) v.findViewById(R.id.item_recommend_city_bg);
            cityName = (TextView) v.findViewById(R.id.item_recommend_city_name);
            distance = (TextView) v.findViewById(R.id.item_city_info_distance);
            map = v.findViewById(R.id.item_city_info_map);
            audio = v.findViewById(R.id.item_city_info_audio);
            tips = v.findViewById(R.id.item_city_info_tips);
        }

    }
}
