/*
 * Provides full-screen preview pages for photos, each with a toggle that adds the photo to, or
 * removes it from, a selected list handed in by the caller. Selected and preselected items are
 * matched by path. Preselected items show a gray overlay, and tapping it only shows a toast. Each
 * page's state is computed when it is built, and a tap updates only that page's badge, so pages
 * that were already built keep their old numbers and overlays. The listener is told after each
 * accepted change.
 */
package com.baozi.bangbangtang.post.gooditem;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baozi.bangbangtang.common.BBTVideoUtil;
import com.baozi.bangbangtang.post.mostphoto.PreviewItemView;
import com.bumptech.glide.Glide;

import java.util.List;

public class SelectablePagerAdapter extends PagerAdapter {

    private Context context;
    private List<BBTVideoUtil.MediaItem> photos;
    private List<BBTVideoUtil.MediaItem> selected;
    private List<BBTVideoUtil.MediaItem> preselected;
    /**
     * Caps the size of the selected list.
     */
    private int maxSelect;
    /**
     * Preselected count plus maxSelect, used only in the limit message: with 3 preselected and
     * maxSelect 6 the toast says 9.
     */
    private int maxCount = 0;
    private SelectListener selectListener;

    public SelectablePagerAdapter(Context context,
                                  List<BBTVideoUtil.MediaItem> photos,
                                  List<BBTVideoUtil.MediaItem> selected,
                                  List<BBTVideoUtil.MediaItem> preselected,
                                  int maxSelect) {

        this.context = context;
        this.photos = photos;
        // Held by reference, so picks and unpicks made here are seen by the list's owner.
        this.selected = selected;
        this.maxSelect = maxSelect;
        this.preselected = preselected;

        if (preselected != null && preselected.size() > 0) {
            maxCount += preselected.size();
        }

        maxCount += maxSelect;
    }


    @Override
    public int getCount() {
        return photos != null && photos.size() > 0 ? photos.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // There is no null check here; getCount reports 0 for a null or empty list, so the pager
        // does not ask for pages then.
        final BBTVideoUtil.MediaItem item = photos.get(position);

        final PreviewItemView preview = new PreviewItemView(context);
        preview.setListener(new PreviewItemView.PreviewActionListener() {
            @Override
            public void onSelectClick() {
                // The page's text selected state is taken as the item's current pick state.
                if (preview.getTextSelected()) {
                    deselect(item);

                    preview.setTextSelect(false);
                    preview.setTextData("");

                } else {
                    // Only the selected list counts toward maxSelect, but the toast shows the
                    // total that includes preselected items.
                    if (selected.size() >= maxSelect) {
                        Toast.makeText(context, "最多可选" + String.valueOf(maxCount) + "张照片", Toast.LENGTH_SHORT).show();
                        return;
                    } else {

                        preview.setTextSelect(true);
                        selected.add(item);

                        int index = indexOfSelected(item);

                        // The item was just appended, so its 1-based badge equals the new list
                        // size.
                        preview.setTextData(String.valueOf(index + 1));
                    }
                }

                // Reached after a pick or unpick, but not after a rejected pick, which returns
                // early.
                if (selectListener != null) {
                    selectListener.onSelectionChanged();
                }
            }

            @Override
            public void onGrayClick() {
                Toast.makeText(context, "已经选过这张图片", Toast.LENGTH_SHORT).show();
            }
        });

        // Video items get no image loaded here.
        if (!item.isVideo) {
            Glide.with(context).load(item.path).into(preview.getImageView());
        }

        if (indexOfPreselected(item) != -1) {
            preview.setGrayVisibility(View.VISIBLE);
        } else {
            preview.setGrayVisibility(View.GONE);

            int index = indexOfSelected(item);

            if (index != -1) {
                preview.setTextSelect(true);
                preview.setTextData(String.valueOf(index + 1));
            } else {
                // When the cap is reached, unpicked pages get a semi-transparent black filter;
                // otherwise a fully transparent filter clears any earlier tint.
                if (selected.size() >= maxSelect) {
                    preview.getImageView().setColorFilter(Color.parseColor("#77000000"));
                } else {
                    preview.getImageView().setColorFilter(Color.parseColor("#00000000"));
                }

                preview.setTextSelect(false);
                preview.setTextData("");
            }
        }

        container.addView(preview);

        return preview;
    }

    /**
     * Linear search by path equality. It returns -1 for a null argument or a null list, and
     * entries with a null path never match.
     */
    public int indexOfPreselected(BBTVideoUtil.MediaItem mediaItem) {
        if (preselected == null) {
            return -1;
        } else {
            if (mediaItem != null) {
                int i = 0;

                for (BBTVideoUtil.MediaItem item : preselected) {
                    if (item.path != null && item.path.equals(mediaItem.path)) {
                        return i;
                    }
                    i++;
                }
            }

            return -1;
        }
    }

    public int indexOfSelected(BBTVideoUtil.MediaItem mediaItem) {
        if (mediaItem != null) {
            int i = 0;

            for (BBTVideoUtil.MediaItem item : selected) {
                if (item.path != null && item.path.equals(mediaItem.path)) {
                    return i;
                }
                i++;
            }
        }

        return -1;
    }

    /**
     * Removes the first pick with a matching path; with no match, remove(null) leaves the list
     * unchanged unless it holds a null element.
     */
    public void deselect(BBTVideoUtil.MediaItem mediaItem) {
        if (mediaItem != null) {
            BBTVideoUtil.MediaItem tmp = null;

            for (BBTVideoUtil.MediaItem item : selected) {
                if (item.path != null && item.path.equals(mediaItem.path)) {
                    tmp = item;
                    break;
                }
            }

            selected.remove(tmp);
        }
    }

    public List<BBTVideoUtil.MediaItem> getSelected() {
        return selected;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object removed is the PreviewItemView that instantiateItem added and returned.
        container.removeView((View) object);
    }

    public interface SelectListener {
        void onSelectionChanged();
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }
}
