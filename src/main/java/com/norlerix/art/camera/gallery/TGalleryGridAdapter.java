/*
 * Binds a list of gallery file records to grid cells, reusing cell views through a tag-held
 * ViewHolder. Each bind sets the title, thumbnail, status icon, focus border and video marker
 * purely from the record's current fields, so callers change a record and refresh the grid to
 * redraw it. Icon glyphs are drawn with the typeface given at construction.
 */
package com.norlerix.art.camera.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlerix.art.camera.R;

import java.util.List;

public class TGalleryGridAdapter extends BaseAdapter {
    public boolean show_text = false;
    //-- data
    public List<TGalleryFileData> items = null;
    private Context context;
    private int layoutResourceId;

    private Typeface FONT_ICON = null;

    //icons..
    public String icon_wait = "P";
    public String icon_img = "M";
    public String icon_video = "J";
    public String icon_check = "y";

    static class ViewHolder {
        TextView imageTitle;
        TextView marker_type;
        TextView icon;
        ImageView image;
        FrameLayout focus;
    }

    /**
     * Sets itself on the grid immediately, so the list must be ready to read as soon as this runs.
     */
    public TGalleryGridAdapter(Context context, GridView grid, List<TGalleryFileData> items, Typeface fIcons) {

        this.context = context;
        this.items = items;
        this.FONT_ICON = fIcons;

        grid.setAdapter(this); //glue

        layoutResourceId = R.layout.gallery_grid_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret_view = convertView;
        ViewHolder holder = null;

        if (ret_view == null) {
            // The cast requires the context passed in to be an Activity; any other Context throws
            // ClassCastException here.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            ret_view = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.imageTitle = (TextView) ret_view.findViewById(R.id.text);
            holder.icon = (TextView) ret_view.findViewById(R.id.lbl_check);
            holder.marker_type = (TextView) ret_view.findViewById(R.id.lbl_type);
            holder.image = (ImageView) ret_view.findViewById(R.id.image);
            holder.focus = (FrameLayout) ret_view.findViewById(R.id.focus);
            holder.icon.setTypeface(FONT_ICON);
            holder.icon.setTransformationMethod(null);
            ret_view.setTag(holder);
        } else {
            holder = (ViewHolder) ret_view.getTag();
        }
        //--- fill data
        TGalleryFileData item = items.get(position);
        holder.imageTitle.setText(item.filename);
        holder.image.setImageBitmap(item.thumb_mini);
        //"check-box"
        boolean need_marker = (item.selected || (!item.is_completed));
        if (need_marker) {
            if (!item.is_completed) {
                if (item.file_type == TGalleryEngine.fileType.ftImage)
                    holder.icon.setText(icon_img);
                else if (item.file_type == TGalleryEngine.fileType.ftVideo)
                    holder.icon.setText(icon_video);
                else
                    holder.icon.setText(icon_wait);
            }
            if (item.selected) {
                holder.icon.setText(icon_check);
            }

            // Typeface and transformation are set again on every bind, not only when the cell is
            // first built.
            holder.icon.setTypeface(FONT_ICON);
            holder.icon.setTransformationMethod(null);
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        //"focus", present "border"
        if (item.focused) {
            holder.focus.setVisibility(View.VISIBLE);
        } else {
            holder.focus.setVisibility(View.GONE);
        }
        //"marker type" "image/video"
        if (item.file_type == TGalleryEngine.fileType.ftVideo) {
            holder.marker_type.setTypeface(FONT_ICON);
            holder.marker_type.setTransformationMethod(null);
            holder.marker_type.setVisibility(View.VISIBLE);
        } else {
            holder.marker_type.setVisibility(View.GONE);
        }
        if (show_text)
            holder.imageTitle.setVisibility(View.VISIBLE);
        else
            holder.imageTitle.setVisibility(View.GONE);
        return ret_view;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf finds the first element equal to this item, which under default equality is the
        // same object. It is usually the position itself, but it is the earlier index if the same
        // record appears twice, and each call scans the list.
        return items.indexOf(getItem(position));
    }
}
