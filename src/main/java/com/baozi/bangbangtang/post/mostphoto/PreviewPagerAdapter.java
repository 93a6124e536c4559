/*
 * Pages through full-size photos and lets each page toggle selection in the static
 * SelectPhotoAdapter.selectedPaths list. As a result, the preview and the grid share one selection
 * and one limit, maxSelectCount. Each page is a PreviewItemView whose badge number is the path's
 * index in that list plus one. In gray mode, pages instead show an overlay for paths in the
 * selectedPaths list passed to the constructor, and the shared list is not consulted while
 * binding.
 */
package com.baozi.bangbangtang.post.mostphoto;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baozi.bangbangtang.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图预览
 */
public class PreviewPagerAdapter extends PagerAdapter {
    private Context context;
    private List<String> paths;
    private String rootDir;
    private OnPreviewListener listener;
    /**
     * Read only in gray mode; normal selection goes through SelectPhotoAdapter.selectedPaths.
     */
    private ArrayList<String> selectedPaths;
    private boolean grayMode;

    public PreviewPagerAdapter(Context context, List<String> paths, String rootDir, ArrayList<String> selectedPaths, boolean grayMode) {
        this.context = context;
        this.paths = paths;
        this.rootDir = rootDir;
        this.selectedPaths = selectedPaths;
        this.grayMode = grayMode;
    }

    @Override
    public int getCount() {
        if(paths == null || paths.size() <= 0) {
            return 0;
        } else {
            return paths.size();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final PreviewItemView itemView = new PreviewItemView(context);
        itemView.setListener(new PreviewItemView.PreviewActionListener() {
            @Override
            public void onSelectClick() {
                if (itemView.getTextSelected()) {
                    SelectPhotoAdapter.selectedPaths.remove(getPath(position));
                    itemView.setTextSelect(false);
                    itemView.setTextData("");
                } else {
                    // At the limit, the page refuses the selection, shows a toast with the limit
                    // and skips onSelectChanged.
                    if (SelectPhotoAdapter.selectedPaths.size() >= SelectPhotoAdapter.maxSelectCount) {
                        Toast.makeText(context, "最多可选" + String.valueOf(SelectPhotoAdapter.maxSelectCount) + "张照片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Removes any dimming applied at bind time when the shared list was full.
                    itemView.getImageView().clearColorFilter();
                    itemView.setTextSelect(true);
                    SelectPhotoAdapter.selectedPaths.add(getPath(position));
                    // Numbering uses the path's position in the shared list, so with two paths
                    // already selected the new one shows 3.
                    int frontPosition = SelectPhotoAdapter.selectedPaths.indexOf(getPath(position));
                    itemView.setTextData(String.valueOf(frontPosition + 1));
                }
                if (listener != null) {
                    listener.onSelectChanged();
                }
            }

            @Override
            public void onGrayClick() {
                Toast.makeText(context, "已经选过这张图片", Toast.LENGTH_SHORT).show();
            }
        });

        ImageHelper.displayImage("file://" + getPath(position), itemView.getImageView());
        if (grayMode) {
            if (selectedPaths.contains(getPath(position))) {
                itemView.setGrayVisibility(View.VISIBLE);
            } else {
                itemView.setGrayVisibility(View.GONE);
            }
        } else if (SelectPhotoAdapter.selectedPaths.contains(getPath(position))) {
            itemView.setTextSelect(true);
            itemView.setTextData(String.valueOf(SelectPhotoAdapter.selectedPaths.indexOf(getPath(position)) + 1));
        } else {
            // An unselected page is dimmed when the shared list is already full, matching the look
            // of the grid cells.
            if (SelectPhotoAdapter.selectedPaths.size() >= SelectPhotoAdapter.maxSelectCount) {
                itemView.getImageView().setColorFilter(Color.parseColor("#77000000"));
            }
            itemView.setTextSelect(false);
            itemView.setTextData("");
        }
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
        // Dropping the bitmap after removal releases the image from the page's view; any
        // exception, such as a cast failure, is only logged.
        try {
            ((PreviewItemView)object).getImageView().setImageBitmap(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public String getPath(int position) {
        String sPath;
        // Joins rootDir and the stored name with a slash, so dir and a.jpg give dir/a.jpg; a null
        // or empty rootDir means the entries are already full paths.
        if(rootDir == null || rootDir.length() <= 0) {
            sPath = paths.get(position);
        } else {
            sPath = rootDir + "/" + paths.get(position);
        }
        return sPath;
    }

    public void setOnPreviewListener(OnPreviewListener listener) {
        this.listener = listener;
    }

    public interface OnPreviewListener {
        void onSelectChanged();
    }
}
