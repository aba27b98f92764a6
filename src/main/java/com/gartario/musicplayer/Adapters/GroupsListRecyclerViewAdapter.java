/*
 * Feeds a RecyclerView with group rows, each showing a circular group image, the group name, and
 * an audio count fetched per row through VKAudioAPI. The backing list is swapped through setList,
 * and owner_item is inflated for every row. A tap on a row passes the bound GroupData to the
 * hosting context, which must implement OnGroupSelectListener. Each holder's item field tells the
 * asynchronous count callback whether the row still shows the group it asked about. checkResponse
 * guards the long getter chain that the callback reads.
 */
package com.gartario.musicplayer.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartario.musicplayer.CircleTransform;
import com.gartario.musicplayer.ListenerIntarfaces.OnGroupSelectListener;
import com.gartario.musicplayer.R;
import com.gartario.musicplayer.Rest.GroupData;
import com.gartario.musicplayer.Rest.ResponseGroupInfoData;
import com.gartario.musicplayer.SDK.VKAudioAPI;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GroupsListRecyclerViewAdapter extends RecyclerView.Adapter<GroupsListRecyclerViewAdapter.ViewHolder> {
    /**
     * getItemCount reads its size, so it must never be set to null.
     */
    public List<GroupData> list;
    private final Context applicationContext;
    private final OnGroupSelectListener listener;

    public GroupsListRecyclerViewAdapter(Context context) {
        // Runs before the final fields are assigned; this is safe only because setList touches
        // nothing but the list field.
        setList(new ArrayList<GroupData>());
        this.applicationContext = context;
        // A context that does not implement OnGroupSelectListener makes this cast throw
        // ClassCastException.
        this.listener = (OnGroupSelectListener) context;
    }

    public List<GroupData> getList() {
        return list;
    }

    /**
     * Only swaps the reference; the caller must notify the adapter for the RecyclerView to redraw.
     */
    public void setList(List<GroupData> list) {
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final GroupData groupData = list.get(position);
        holder.item = groupData;

        Picasso.with(applicationContext)
                .load(groupData.getPhotoUrl())
                .transform(new CircleTransform())
                .placeholder(R.drawable.ic_action_group)
                .into(holder.mPhotoImageView);

        holder.mNameTextView.setText(groupData.getName());

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // holder.item is read at click time, so a recycled row reports the group it
                // currently shows.
                listener.onGroupSelect(holder.item);
            }
        });

        // Loads the group's audio count asynchronously; a rebound row shows none until its own
        // answer comes.
        holder.mCountTextView.setText("");
        VKAudioAPI.getInstance()
                .getGroupInfo(groupData.getGroupId(), new Callback<ResponseGroupInfoData>() {
                    @Override
                    public void onResponse(Call<ResponseGroupInfoData> call, Response<ResponseGroupInfoData> response) {
                        ResponseGroupInfoData groupInfoData = response.body();
                        // The chain below is read only after checkResponse has confirmed that
                        // every link down to the audio count is non-null, and only while the
                        // holder still shows this group.
                        if (holder.item == groupData && checkResponse(groupInfoData)) {
                            holder.mCountTextView.setText(response.body()
                                    .getGroupDatas()
                                    .get(0)
                                    .getCounterData()
                                    .getCountOfAudio().toString());
                        }
                    }

                    // Failures are ignored, so the count stays blank.
                    @Override
                    public void onFailure(Call<ResponseGroupInfoData> call, Throwable t) {

                    }
                });
    }

    /**
     * Walks response, group list, first group, counter data and audio count in turn, and the
     * short-circuit && stops at the first null. Only the first group is examined, and get(0) needs
     * the list to hold at least one element.
     */
    private boolean checkResponse(ResponseGroupInfoData groupInfoData) {
        return groupInfoData != null
                && groupInfoData.getGroupDatas() != null
                && groupInfoData.getGroupDatas()
                .get(0)
                .getCounterData() != null
                && groupInfoData.getGroupDatas()
                .get(0)
                .getCounterData()
                .getCountOfAudio() != null;
    }

    @Override
    public GroupsListRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.owner_item, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView mCountTextView;
        public final ImageView mPhotoImageView;
        public final TextView mNameTextView;
        /**
         * Rewritten on every bind and compared by reference in the count callback.
         */
        public GroupData item;
        public View view;

        public ViewHolder(View view) {
            super(view);
            mPhotoImageView = (ImageView) view.findViewById(R.id.owner_image);
            mCountTextView = (TextView) view.findViewById(R.id.owner_audio_count);
            mNameTextView = (TextView) view.findViewById(R.id.owner_name);

            this.view = view;
        }
    }
}
