/*
 * Drives an ExpandableListView of class stages. groups supplies each stage's heading and count,
 * and children supplies the items, matched to groups by index. The expanded array is sized by
 * initGroupExpandState and updated by the expand and collapse callbacks. It decides whether a
 * heading shows the fold or unfold text; a group beyond its length falls back to the list's own
 * isExpanded. Each item row shows its name, a kind label taken from class_item_types by objType,
 * and a done or undone state. A tap routes by objType: 1 opens CourseInfoActivity, and any other
 * value opens TaskAndClassDetailActivity.
 */
package com.sylefen.saas_reconfiguration.modules.enterprise.newclass.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.modules.base.ViewHolder;
import com.sylefen.saas_reconfiguration.modules.course.activity.CourseInfoActivity;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.bean.ClassCourseItemVo;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.bean.CourseGroupVo;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.bean.CouseGroupTitleVo;
import com.sylefen.saas_reconfiguration.modules.enterprise.activity.TaskAndClassDetailActivity;

import java.util.List;

/**
 * The stages of a class (groups: name and number of items) and their items (children: name, kind,
 * finished or not). A course opens the course page for the class; an exam, survey, vote or
 * evaluation opens its start page. Group i's items are the items of children.get(i).
 */
public class CourseExpandableAdapter extends BaseExpandableListAdapter {

    /** TaskAndClassDetailActivity's fromWhere for a class item. */
    private static final int FROM_CLASS = 2;

    private final Activity activity;
    private final List<CouseGroupTitleVo> groups;
    private final List<CourseGroupVo> children;
    /**
     * Starts empty, so every heading uses isExpanded until initGroupExpandState runs. It is not
     * resized when groups changes, so call initGroupExpandState after replacing the data.
     */
    private boolean[] expanded = new boolean[0];

    /** userId and orgId are the signed-in user's; the items' states already come for that user. */
    public CourseExpandableAdapter(Activity activity, List<CouseGroupTitleVo> groups, List<CourseGroupVo> children,
                                   String userId, String orgId) {
        // Stores the caller's lists without copying them, so the caller must change them in place
        // and then call notifyDataSetChanged.
        this.activity = activity;
        this.groups = groups;
        this.children = children;
    }

    /** Every group starts collapsed; size is the new number of groups. */
    public void initGroupExpandState(int size) {
        // Replaces the whole array, which drops all earlier state. For example, size 3 gives three
        // false entries, so all three stages start collapsed.
        expanded = new boolean[size];
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        // Records the new state and refreshes the views, so the heading's arrow text updates.
        setExpanded(groupPosition, true);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        setExpanded(groupPosition, false);
    }

    private void setExpanded(int groupPosition, boolean value) {
        // Positions past the array are ignored. For example, group 4 with a 3-entry array leaves
        // that heading on isExpanded.
        if (groupPosition < expanded.length) {
            expanded[groupPosition] = value;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // children may be shorter than groups or carry a null item list. Either case gives 0
        // children instead of an exception.
        if (groupPosition >= children.size() || children.get(groupPosition).courseItems == null) {
            return 0;
        }
        return children.get(groupPosition).courseItems.size();
    }

    @Override
    public CouseGroupTitleVo getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public ClassCourseItemVo getChild(int groupPosition, int childPosition) {
        // Has no bounds checks. The list asks only for positions below getChildrenCount.
        return children.get(groupPosition).courseItems.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // IDs are plain positions, which is consistent with hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_class_course_group, parent, false);
        }
        CouseGroupTitleVo group = getGroup(groupPosition);
        ((TextView) ViewHolder.get(convertView, R.id.tv_stage_name)).setText(group.getCourseGroupTitle());
        ((TextView) ViewHolder.get(convertView, R.id.tv_stage_count)).setText(
                activity.getString(R.string.class_stage_count, group.getCourseItemsCount()));
        // The tracked state wins over isExpanded whenever the array covers the group.
        boolean open = groupPosition < expanded.length ? expanded[groupPosition] : isExpanded;
        ((TextView) ViewHolder.get(convertView, R.id.tv_stage_arrow)).setText(
                open ? R.string.class_stage_fold : R.string.class_stage_unfold);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_class_course_child, parent, false);
        }
        final ClassCourseItemVo item = getChild(groupPosition, childPosition);
        ((TextView) ViewHolder.get(convertView, R.id.tv_item_name)).setText(item.getObjName());
        // Labels are indexed by objType - 1, so objType 1 uses index 0. An out-of-range kind,
        // including 0, shows an empty label.
        String[] kinds = activity.getResources().getStringArray(R.array.class_item_types);
        int kind = item.getObjType() - 1;
        ((TextView) ViewHolder.get(convertView, R.id.tv_item_type)).setText(
                kind >= 0 && kind < kinds.length ? kinds[kind] : "");
        TextView state = (TextView) ViewHolder.get(convertView, R.id.tv_item_state);
        // Only state 2 counts as done, and setSelected follows the same test.
        state.setText(item.getState() == 2 ? R.string.class_item_done : R.string.class_item_undone);
        state.setSelected(item.getState() == 2);
        // The listener covers the whole row and captures this row's item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(item);
            }
        });
        return convertView;
    }

    private void open(ClassCourseItemVo item) {
        Intent intent;
        // Only objType 1 opens the course page. Every other value, including values outside 2 to
        // 6, goes to the task screen.
        if (item.getObjType() == 1) {
            intent = new Intent(activity, CourseInfoActivity.class);
            intent.putExtra("courseid", item.getObjId());
            intent.putExtra("flag", "classmanager");
            intent.putExtra("courseItemId", item.getCourseItemId());
        } else {
            intent = new Intent(activity, TaskAndClassDetailActivity.class);
            intent.putExtra("objId", item.getObjId());
            intent.putExtra("fromWhere", FROM_CLASS);
            // examType carries objType unchanged, which is 2 to 6 for these items.
            intent.putExtra("examType", item.getObjType());
            intent.putExtra("examTitle", item.getObjName());
            intent.putExtra("courseItemId", item.getCourseItemId());
            // classState passes the item's state, which is 2 when the user has finished it.
            intent.putExtra("classState", item.getState());
        }
        activity.startActivity(intent);
    }
}
