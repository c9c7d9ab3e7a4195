/*
 * Shows a closable list of scenic spots over the map and starts audio playback for the one tapped.
 * setData hands the same list to the adapter and to the click handler, so a row position indexes
 * both, and setData must run before the first click. A tap calls the caller's listener, hides the
 * view, then asks the playback service to play the spot's first audio stream; show makes the view
 * visible again.
 */
package com.qualatia.tips.gui.fragment.map.view;

import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.qualatia.tips.R;
import com.qualatia.tips.playback.PlaybackServiceManager;
import com.qualatia.tips.entity.Audio;
import com.qualatia.tips.entity.Scenic;
import com.qualatia.tips.gui.fragment.map.view.adapter.AudioAdapter;

import java.util.List;

public class AudioListView extends FrameLayout {

    /**
     * Same list given to the adapter; the item click handler reads it by row position.
     */
    private List<Scenic> scenics;
    private AudioAdapter adapter;
    private ListView listView;
    private AdapterView.OnItemClickListener itemClickListener;

    public AudioListView(Context context) {
        this(context, null);
    }

    public AudioListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View rootView = View.inflate(getContext(), R.layout.include_jmap_audio_list, null);
        rootView.findViewById(R.id.jmap_audio_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
        listView = (ListView) rootView.findViewById(R.id.jamp_audio_list);
        adapter = new AudioAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
                // The panel hides before playback starts, whether or not the spot has any audio.
                setVisibility(GONE);

                // 播放音频
                List<Audio> audio = scenics.get(position).getAudio();
                // A spot with no audio entries only closes the panel; nothing is played.
                if (!audio.isEmpty()) {
                    // 播放第一个音频
                    Audio audio1 = audio.get(0);
                    try {
                        // Passes the spot name and the first entry's m3u8 stream; a
                        // RemoteException from the service is printed and otherwise ignored.
                        PlaybackServiceManager.getInstance().getService().play(scenics.get(position).getSpot_name(), audio1.getM3u8());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        addView(rootView);
    }

    /**
     * 设置item点击事件
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 设置要展示的数据
     */
    public void setData(List<Scenic> scenics) {
        this.scenics = scenics;
        adapter.setData(scenics);
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
