/*
 * Download control whose whole area acts as one button, with four child views of which setState
 * shows exactly one. A tap's effect depends on state: 0 starts a download and moves to 1, 1 pauses
 * back to 0 when pausable, 2 asks for deletion, and 3 toggles the check box. The batch methods
 * move buttons into state 3 for selection and back again. The listener must be set before any tap,
 * because the click handler calls it directly.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.qualatia.tips.R;

public class DownloadButton extends FrameLayout {

    private View downloadView;
    private View pauseView;
    private View deleteView;
    private CheckBox checkBox;
    /**
     * Only 0 to 3 have a meaning; setState with any other value stores it but changes no
     * visibility.
     */
    private int state = 0;
    /**
     * When false, taps in state 1 do nothing.
     */
    private boolean pausable = true;
    public DownloadButtonListener listener;

    public DownloadButton(Context context) {
        super(context);
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        downloadView = findViewById(R.id.download_button_download);
        pauseView = findViewById(R.id.download_button_pause);
        deleteView = findViewById(R.id.download_button_delete);
        checkBox = (CheckBox) findViewById(R.id.download_check_box);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (state) {
                    case 0:
                        // The state changes before the listener runs, so getState already returns
                        // 1 inside onDownload.
                        setState(1);
                        listener.onDownload();
                        break;
                    case 1:
                        if (pausable) {
                            setState(0);
                            listener.onPause();
                        }
                        break;
                    case 2:
                        // State 2 is left as it is; whatever follows the deletion is up to the
                        // listener.
                        listener.onDelete();
                        break;
                    case 3:
                        // Inverts the check and then reports the new value.
                        checkBox.setChecked(checkBox.isChecked() ? false : true);
                        listener.onCheckedChanged(checkBox.isChecked());
                        break;
                }
            }
        });
    }

    public void setOnButtonClickListener(DownloadButtonListener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    /**
     * Overrides View.isSelected to mean the check box state instead of the view's own selected
     * flag.
     */
    @Override
    public boolean isSelected() {
        return checkBox.isChecked();
    }

    // States: 0 shows the download view, 1 the pause view, 2 the delete view, 3 the check box
    public void setState(int state) {
        this.state = state;
        switch (state) {
            case 0:
                downloadView.setVisibility(VISIBLE);
                pauseView.setVisibility(INVISIBLE);
                deleteView.setVisibility(INVISIBLE);
                checkBox.setVisibility(INVISIBLE);
                break;
            case 1:
                pauseView.setVisibility(VISIBLE);
                downloadView.setVisibility(INVISIBLE);
                deleteView.setVisibility(INVISIBLE);
                checkBox.setVisibility(INVISIBLE);
                break;
            case 2:
                pauseView.setVisibility(INVISIBLE);
                downloadView.setVisibility(INVISIBLE);
                deleteView.setVisibility(VISIBLE);
                checkBox.setVisibility(INVISIBLE);
                break;
            case 3:
                pauseView.setVisibility(INVISIBLE);
                downloadView.setVisibility(INVISIBLE);
                deleteView.setVisibility(INVISIBLE);
                checkBox.setVisibility(VISIBLE);
                break;
        }
    }

    public void setPausable(boolean pausable) {
        this.pausable = pausable;
    }

    /**
     * Starting batch download turns only idle buttons (0) into check boxes, and stopping turns 3
     * back into 0; other states are re-applied unchanged, which also re-sets their visibility.
     */
    public void setBatchDownloadState(boolean started) {
        if (started) {
            if (state == 0) {
                setState(3);
            } else {
                setState(state);
            }
        } else {
            if (state == 3) {
                setState(0);
            } else {
                setState(state);
            }
        }
    }

    /**
     * Same pattern for deletion: 2 becomes 3 on start and 3 becomes 2 on stop. Example: a button
     * in state 1 stays 1 either way.
     */
    public void setBatchDeleteState(boolean started) {
        if (started) {
            if (state == 2) {
                setState(3);
            } else {
                setState(state);
            }
        } else {
            if (state == 3) {
                setState(2);
            } else {
                setState(state);
            }
        }
    }

    /**
     * Ignored while the check box is hidden, so only buttons in state 3 can be checked this way.
     */
    public void setChecked(boolean checked) {
        if (checkBox.getVisibility() == VISIBLE) {
            checkBox.setChecked(checked);
        }
    }
    public CheckBox getCheckBox(){
        return checkBox;
    }

    public interface DownloadButtonListener {
        void onDownload();

        void onCheckedChanged(boolean checked);

        void onPause();

        void onDelete();
    }
}
