/*
 * Gives each entry in the share-target list the icon of the app that entry stands for. The adapter
 * holds the labels, and resolveInfos must hold the matching ResolveInfo at the same index. getView
 * lets ArrayAdapter build the row, then adds the icon on the left of the row's text1 view.
 */
package com.landetec.automath;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

final class AppListAdapter extends ArrayAdapter<String> {
    final List resolveInfos;
    final PackageManager packageManager;
    final BaseActivity activity;

    AppListAdapter(Context context, int resource, int textViewResId, String[] objects, List resolveInfos, PackageManager packageManager, BaseActivity activity) {
        super(context, resource, textViewResId, objects);
        this.resolveInfos = resolveInfos;
        this.packageManager = packageManager;
        this.activity = activity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);

        // Position is used to index resolveInfos directly, so the list must be at least as long as
        // the label array and in the same order.
        textView.setCompoundDrawablesWithIntrinsicBounds(((ResolveInfo) resolveInfos.get(position)).loadIcon(packageManager), null, null, null);
        // Converts 5 dp to pixels, rounding to the nearest pixel; for example, a density of 2.0
        // gives 10.5, which truncates to 10 px.
        textView.setCompoundDrawablePadding((int) (5 * activity.getResources().getDisplayMetrics().density + 0.5f));

        return view;
    }
}
