/*
 * Shows one label row. bind caches the Label and theme, colors the bottom line by label type,
 * formats the update time and shows the digest. A tap passes the label to the presenter's
 * removeNoteListener and logs a jump_to_mark stats event. A long press opens a delete confirmation
 * and, on confirm, passes the label to addNoteListener. Both handlers read the label and theme
 * stored by the latest bind, so bind must run before any touch is handled.
 */
package com.bravadex.reader.menu.drawer.mark.label;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravadex.reader.data.model.Label;
import com.bravadex.reader.menu.drawer.mark.ConfirmDialog;
import com.bravadex.reader.menu.drawer.mark.MarkDrawerContract;
import com.bravadex.reader.menu.drawer.mark.MarkItem;
import com.bravadex.reader.menu.drawer.mark.MarkItemViewHolder;
import com.bravadex.tmreader.common.stats.ReaderStats;
import com.bravadex.tmreader.reader.menu.R;
import com.bravadex.tmreader.reader.theme.ThemePalette;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 视图实现——标签项
 *
 */
public class LabelItemHolder extends MarkItemViewHolder {
    /**
     * SimpleDateFormat keeps mutable state, which is why formatUpdateTime is synchronized; each
     * holder has its own instance.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());

    private final MarkDrawerContract.DrawerPresenter callback;
    private Label label;

    private Context context;

    private TextView infoView;
    private TextView digestView;
    private View verticalLine;
    private View bottomLine;

    /**
     * Indexed directly by label type, so only types 0 to 2 are valid; any other type throws
     * ArrayIndexOutOfBoundsException in getTypeColor.
     */
    public static final int[] dayTypeColors = {0xffe23637, 0xffe9b639, 0xff4a90e2};
    public static final int[] nightTypeColors = {0xff4d191a, 0xff564722, 0xff254162};
    private ThemePalette theme;


    public LabelItemHolder(Context context,
                           ViewGroup container,
                           MarkDrawerContract.DrawerPresenter callback) {
        super(context, container, R.layout.menu_label_item);
        this.context = context;
        this.callback = callback;
        infoView = (TextView) itemView.findViewById(R.id.label_info);
        digestView = (TextView) itemView.findViewById(R.id.tv_digest);
        bottomLine = itemView.findViewById(R.id.digest_bottom_line);
        verticalLine = itemView.findViewById(R.id.line_v);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpToMark();
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                confirmDelete();

                // 长按后取消当前触摸序列
                View v = itemView.getRootView();
                if (v != null) {
                    MotionEvent motionEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0f, 0f,
                            0);
                    v.dispatchTouchEvent(motionEvent);
                }

                // Returning true consumes the long press, so the normal click handler, jumpToMark,
                // does not also fire when the finger lifts.
                return true;
            }
        });
    }

    @Override
    public void bind(MarkItem item, int index, int size, ThemePalette theme, boolean isLandscape) {
        label = item.getValue();
        this.theme = theme;

        int color = getTypeColor(label.getType(), isLandscape);
        bottomLine.setBackgroundColor(color);

        infoView.setText(formatUpdateTime());
        digestView.setText(label.getDigest());

        // Size -1 or 1 hides the line, and any other size, for example 3, shows it; the index
        // plays no part.
        if (size == -1 || size == 1) {
            verticalLine.setVisibility(View.GONE);
        } else {
            verticalLine.setVisibility(View.VISIBLE);
        }

        applyTheme(theme);
    }

    private int getTypeColor(int type, boolean isLandscape) {
        return isLandscape ? nightTypeColors[type] : dayTypeColors[type];
    }

    private synchronized String formatUpdateTime() {
        // The update time is in seconds and Date expects milliseconds; for example, 1700000000
        // becomes 1700000000000.
        return dateFormat.format(new Date(label.getUpdateTime() * 1000L));
    }

    private void applyTheme(ThemePalette theme) {
        infoView.setTextColor(ContextCompat.getColor(context, theme.getLinkColor()));
        digestView.setTextColor(ContextCompat.getColor(context, theme.getShadowColor()));

        verticalLine.setBackgroundColor(ContextCompat.getColor(context, theme.getButtonColor()));
    }

    private void confirmDelete() {
        // Captured at press time, so a later rebind of this recycled holder does not change which
        // label the confirm action passes on.
        final Label current = label;
        ConfirmDialog.showDeleteConfirm(context, theme, R.string.label_delete_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.addNoteListener(current);
            }
        });
    }

    private void jumpToMark() {
        callback.removeNoteListener(label);

        ReaderStats.logBookmarkEvent("jump_to_mark", label.getChapterId(),
                label.getOffsetType(), label.getOffset(), label.getType());
    }
}
