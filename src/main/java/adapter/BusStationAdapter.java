/*
 * Feeds an ExpandableListView from a list of Station objects: each station is a group row and each
 * of its bus lines is a child row. The count and item methods all index straight into the shared
 * stations list. That list must not shrink or be reordered unless notifyDataSetChanged is called
 * before the next layout. Both row methods reuse a recycled row when one is given and take its
 * TextViews from the ViewHolder in its tag; they inflate and tag a new row only otherwise.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.fenlazo.buscommon.R;
import com.fenlazo.javabean.BusLine;
import com.fenlazo.javabean.Station;

import java.util.List;

/**
 * Stations as groups (name and distance) and the lines through each as its children (name,
 * direction and distance). Reads the given list directly, so notifyDataSetChanged shows lines
 * set on a station later.
 */
public class BusStationAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<Station> stations;

    public BusStationAdapter(Context context, List<Station> stations) {
        this.context = context;
        this.stations = stations;
    }

    @Override
    public int getGroupCount() {
        return stations.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // getBusLines is used without a null check, so every station needs a non-null line list.
        // An empty list gives a group with no children.
        return stations.get(groupPosition).getBusLines().size();
    }

    @Override
    public Station getGroup(int groupPosition) {
        return stations.get(groupPosition);
    }

    @Override
    public BusLine getChild(int groupPosition, int childPosition) {
        return stations.get(groupPosition).getBusLines().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and hasStableIds returns false, so the list does not rely on
        // them across data changes.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled group row was built by the else branch below, so its tag is a ViewHolder with
        // nameView and distanceView set; directionView stays null for group rows.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.listitem_bus_station, null);
            holder = new ViewHolder();
            holder.nameView = convertView.findViewById(R.id.tv_stationName);
            holder.distanceView = convertView.findViewById(R.id.tv_distance);
            convertView.setTag(holder);
        }
        Station station = getGroup(groupPosition);
        holder.nameView.setText(station.getStationName());
        holder.distanceView.setText(station.getDistanceStr());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The expandable list recycles group rows and child rows apart, so a convertView here came
        // from this method and its holder has directionView set.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.listitem_bus_station_line, null);
            holder = new ViewHolder();
            holder.nameView = convertView.findViewById(R.id.tv_lineName);
            holder.directionView = convertView.findViewById(R.id.tv_direction);
            holder.distanceView = convertView.findViewById(R.id.tv_distance);
            convertView.setTag(holder);
        }
        BusLine busLine = getChild(groupPosition, childPosition);
        // A line named 5 shows as "5路". The direction text is the fixed prefix followed by the
        // line's stop station name.
        holder.nameView.setText(busLine.getLineName() + "路");
        holder.directionView.setText("开往 " + busLine.getStopStationName());
        holder.distanceView.setText(busLine.getDistanceStr());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Lets a tap on a line reach the list's child click listener.
        return true;
    }

    static class ViewHolder {
        TextView nameView;
        /**
         * Set only for child rows; group rows leave it null.
         */
        TextView directionView;
        TextView distanceView;
    }
}
