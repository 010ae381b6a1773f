/*
 * Binds one duplicate-file group header row of an expandable list: the icon, the expand arrow, a
 * delete marker picked from the group's clean state, the file count, the group position and the
 * formatted total size. Tapping the check-all area does not change the group itself. It posts a
 * CheckedPosition event on the default EventBus, so a subscriber has to update the group and
 * rebind the row.
 */
package com.elravo.falconcleaner.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Object.DuplicateGroup;
import com.elravo.falconcleaner.model.CheckedPosition;
import com.elravo.falconcleaner.util.FileUtils;

import org.greenrobot.eventbus.EventBus;

public class GroupHolder extends ParentViewHolder {
    private ImageView iconImage,deleteIcon,expandIcon;
    private TextView fileCountText,groupPositionText,sizeText;
    private RelativeLayout checkAllLayout;
    /**
     * Used only to load the arrow drawables in bind.
     */
    private Context context;
    public GroupHolder(View view, Context context){
        super(view);
        this.context = context;
        iconImage = view.findViewById(R.id.img_icon_file);
        deleteIcon = view.findViewById(R.id.img_delete_all);
        expandIcon = view.findViewById(R.id.img_collapse_expand);
        fileCountText = view.findViewById(R.id.txt_file_count);
        groupPositionText = view.findViewById(R.id.txt_position_group);
        sizeText = view.findViewById(R.id.size_file_clean);
        checkAllLayout = view.findViewById(R.id.layout_check_duplicate_all);
    }
    /**
     * Runs on every bind or rebind. Each branch below sets its view, so a recycled holder never
     * keeps the previous group's icon, arrow or marker.
     */
    public void bind(final DuplicateGroup group, int position){
        // A group without its own icon falls back to the folder drawable.
        if(group.getIcon() == null){
            iconImage.setImageResource(R.drawable.ic_folder);
        }
        else {
            iconImage.setImageDrawable(group.getIcon());
        }
        // The arrow follows the group's own expand flag, so that flag must be kept in step with
        // the list's real expanded state.
        if(group.isExpand()){
            expandIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_up));
        }
        else{
            expandIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_dow));
        }
        // Three cases: checked shows ic_delete, partial shows ic_delete1, and any other state
        // hides the marker with INVISIBLE, so the row keeps its space and does not shift.
        if(group.getCleanState() == DuplicateGroup.STATE_CHECKED){
            deleteIcon.setVisibility(View.VISIBLE);
            deleteIcon.setImageResource(R.drawable.ic_delete);
        }
        else if(group.getCleanState() == DuplicateGroup.STATE_PARTIAL){
            deleteIcon.setVisibility(View.VISIBLE);
            deleteIcon.setImageResource(R.drawable.ic_delete1);
        }
        else {
            deleteIcon.setVisibility(View.INVISIBLE);
        }
        fileCountText.setText(group.getNumFileDelete());
        groupPositionText.setText(group.getPositionGroup());
        sizeText.setText(FileUtils.convertFileSize(group.getFilesSize()));
        // The listener is replaced on each bind and captures the group passed in, so a click
        // always refers to the group currently bound to this row.
        checkAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unchecked group asks for check-all (true). A checked or partial group asks
                // for clearing (false), so tapping a partial group clears it rather than
                // completing it.
                if(group.getCleanState() == DuplicateGroup.STATE_UNCHECKED){
                    EventBus.getDefault().post(new CheckedPosition(true, group.getPosition()));
                }
                else {
                    EventBus.getDefault().post(new CheckedPosition(false, group.getPosition()));
                }
            }
        });

    }
}
