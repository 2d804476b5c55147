/*
 * Fills a list of storefront issues for an AdapterView, with the row layout picked by the
 * storefront_item_style integer resource: styles 1, 2, 3 and 5 have their own layouts, and any
 * other value uses style 4. getView inflates a row only when no recycled view is given, caches the
 * row's views in a ViewHolder tag, fills the text fields that the style has, and loads the
 * thumbnail and icon with Glide when the layout holds them. The style is read once per adapter, so
 * every row and every recycled view share one layout.
 */
package io.valralor.android.dev.storefront;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.appworks.android.tv1.R;
import io.valralor.android.dev.App;
import io.valralor.android.dev.models.strorefront.EntityStorefrontIssue;
import io.valralor.android.dev.utils.DateTimeFormatter;

import java.util.ArrayList;

class AdapterStorefrontIssues extends BaseAdapter {
    private static final String TAG = "AdapStorefrontIssues";
    private final ArrayList<EntityStorefrontIssue> issues;
    private final Context context;
    private final LayoutInflater layoutInflater;
    /**
     * Fixed for the adapter's life, which is what makes reusing any convertView together with its
     * holder valid.
     */
    private final int itemStyle;

    public AdapterStorefrontIssues(Context context, ArrayList<EntityStorefrontIssue> issues) {
        this.context = context;
        this.issues = issues;

        layoutInflater = LayoutInflater.from(this.context);
        // Read from the application context's resources, not from the passed context.
        itemStyle = App.getContext().getResources().getInteger(R.integer.storefront_item_style);
    }

    @Override
    public int getCount() {
        return issues.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Each row's ID is its issue's magazineIssueUDID.
        return issues.get(i).magazineIssueUDID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A fresh row is inflated and its views are looked up once; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            switch (itemStyle) {
                case 1:
                    convertView = layoutInflater.inflate(R.layout.storefront_item_1, parent, false);

                    holder = new ViewHolder();
                    holder.txtTitle = convertView.findViewById(R.id.txtTitle);
                    break;
                case 2:
                    convertView = layoutInflater.inflate(R.layout.storefront_item_2, parent, false);

                    holder = new ViewHolder();
                    holder.txtRetailer = convertView.findViewById(R.id.txtRetailer);
                    holder.txtDate = convertView.findViewById(R.id.txtDate);
                    break;
                case 3:
                    convertView = layoutInflater.inflate(R.layout.storefront_item_3, parent, false);

                    holder = new ViewHolder();
                    holder.txtTitle = convertView.findViewById(R.id.txtTitle);
                    holder.txtDate = convertView.findViewById(R.id.txtDate);
                    break;
                case 5:
                    convertView = layoutInflater.inflate(R.layout.storefront_item_5, parent, false);

                    holder = new ViewHolder();
                    break;
                // Style 4 and any unknown value share one layout.
                case 4:
                default:
                    convertView = layoutInflater.inflate(R.layout.storefront_item_4, parent, false);

                    holder = new ViewHolder();
                    holder.txtTitle = convertView.findViewById(R.id.txtTitle);
                    holder.txtSubtitle = convertView.findViewById(R.id.txtSubtitle);
                    holder.txtDate = convertView.findViewById(R.id.txtDate);
                    break;
            }

            // Looked up for every style; findViewById returns null where the layout lacks the
            // view, which the image checks below rely on.
            holder.txtIssueNumber = convertView.findViewById(R.id.txtIssueNumber);
            holder.imgThumb = convertView.findViewById(R.id.imgThumb);
            holder.imgIcon = convertView.findViewById(R.id.imgIcon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //Populate UI
        switch (itemStyle) {
            case 1:
                // For books the two fields swap: the issue number goes in the title view and the
                // magazine title goes in the issue number view.
                if (issues.get(position).isBook == 1) {
                    holder.txtTitle.setText(issues.get(position).magazineIssueNumber);
                    holder.txtIssueNumber.setText(issues.get(position).magazineTitle);
                } else {
                    holder.txtTitle.setText(issues.get(position).magazineTitle);
                    holder.txtIssueNumber.setText(issues.get(position).magazineIssueNumber);
                }

                break;

            case 2:
                holder.txtRetailer.setText(issues.get(position).retailer);
                holder.txtIssueNumber.setText(issues.get(position).magazineIssueNumber);

                // Builds a validity range of the form "release - expiry", with each end formatted
                // from its stored date string.
                String formattedValidity = DateTimeFormatter.dateFromString(issues.get(position).releaseDate) + " - " + DateTimeFormatter.dateFromString(issues.get(position).expireDate);
                holder.txtDate.setText(formattedValidity);
                break;

            case 3:
                holder.txtTitle.setText(issues.get(position).magazineTitle);
                holder.txtDate.setText(DateTimeFormatter.longDateFromString(issues.get(position).releaseDate));
                holder.txtIssueNumber.setText(issues.get(position).magazineIssueNumber);
                break;
            case 5:
                // Style 5 sets only the issue number text.
                holder.txtIssueNumber.setText(issues.get(position).magazineIssueNumber);
                break;
            case 4:
            default:
                holder.txtTitle.setText(issues.get(position).magazineTitle);
                holder.txtSubtitle.setText(issues.get(position).magazineSubtitle);
                holder.txtDate.setText(DateTimeFormatter.longDateFromString(issues.get(position).releaseDate));
                holder.txtIssueNumber.setText(issues.get(position).magazineIssueNumber);
                break;
        }

        // Only layouts with an imgThumb get the cover image, with a placeholder shown until it
        // loads.
        if (holder.imgThumb != null)
            Glide.with(context)
                    .load(issues.get(position).frontPageURL)
                    .placeholder(R.drawable.storefront_placeholder)
                    .into(holder.imgThumb);

        if(holder.imgIcon != null)
            Glide.with(context)
                    .load(issues.get(position).icon)
                    .into(holder.imgIcon);

        return convertView;
    }

    /**
     * Fields that a style does not look up stay null; the populate step touches only the ones its
     * style set.
     */
    static class ViewHolder {
        TextView txtTitle, txtSubtitle, txtIssueNumber, txtDate;
        ImageView imgThumb, imgIcon;
        TextView txtRetailer;
    }
}
