package io.valralor.android.dev.push.CustomPush;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import io.appworks.android.tv1.R;

/**
 * A row of the custom teams list (notification_category_item): the team's image and name, and
 * whether the user picked it.
 */
public class HolderNotificationCategoryWithImage extends RecyclerView.ViewHolder {
    private final ImageView image;
    private final TextView name;
    private final ImageView selected;

    public HolderNotificationCategoryWithImage(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.img_category);
        name = itemView.findViewById(R.id.txt_category_name);
        selected = itemView.findViewById(R.id.img_category_selected);
    }

    public void setItem(Context context, String name, String image, boolean enabled) {
        this.name.setText(name);
        this.selected.setImageResource(enabled ? R.drawable.ic_check_color_24dp : R.drawable.ic_empty_24dp);
        this.itemView.setSelected(enabled);
        Glide.with(context)
                .load(image)
                .placeholder(R.drawable.storefront_placeholder)
                .into(this.image);
    }
}
