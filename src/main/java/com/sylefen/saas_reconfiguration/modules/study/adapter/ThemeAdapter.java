/*
 * Holds the shared binding of a topic cell in the static bindTopical. SeriesAdapter,
 * MoreRecommendListAdapter and both subclasses call it with their own cells, while the subclasses
 * supply getView. Binding goes entirely by view id, so any layout passed in must carry
 * iv_topical_icon, tv_topical_name and tv_topical_num.
 */
package com.sylefen.saas_reconfiguration.modules.study.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.ImageUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoBaseAdapter;
import com.sylefen.saas_reconfiguration.modules.base.ViewHolder;
import com.sylefen.saas_reconfiguration.modules.study.activity.CourseThemeActivity;
import com.sylefen.saas_reconfiguration.modules.study.bean.courestheme.NewTopicalVo;

import java.util.List;

/**
 * Base of the topic lists: a topic's cell shows its picture, name and course count (and, where
 * asked, its description), and a tap opens the topic's page.
 */
public abstract class ThemeAdapter extends SchoBaseAdapter<NewTopicalVo> {

    public ThemeAdapter(Context context, List<NewTopicalVo> list) {
        super(context, list);
    }

    /** Fills a cell of item_topical or item_theme_cell with the topic. */
    static void bindTopical(final Context context, View cell, final NewTopicalVo vo, boolean showDescription) {
        // default_img is given to LoadImgWithErr as the picture to show on error.
        ImageUtils.LoadImgWithErr((ImageView) ViewHolder.get(cell, R.id.iv_topical_icon), vo.getSmallIconUrl(),
                R.drawable.default_img);
        ((TextView) ViewHolder.get(cell, R.id.tv_topical_name)).setText(vo.getTopicalName());
        ((TextView) ViewHolder.get(cell, R.id.tv_topical_num))
                .setText(context.getString(R.string.study_course_num, vo.getCourseNum()));
        // The null check lets the rest of the cell be bound when no description view is found.
        TextView desc = (TextView) ViewHolder.get(cell, R.id.tv_topical_desc);
        if (desc != null) {
            desc.setText(vo.getDescription());
            // The text is set even when the view is hidden, so visibility alone decides whether it
            // shows. GONE removes its space from the cell.
            desc.setVisibility(showDescription ? View.VISIBLE : View.GONE);
        }
        // Set on every bind, replacing a reused cell's earlier listener. The anonymous class
        // captures context and vo, which is why both are final.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole topic goes in the "topitem" extra, which works because NewTopicalVo is
                // Serializable.
                context.startActivity(new Intent(context, CourseThemeActivity.class).putExtra("topitem", vo));
            }
        });
    }
}
