/*
 * Feeds a RecyclerView with friend rows, each showing a circular avatar loaded by Picasso, the
 * full name, and an audio count fetched per row through VKAudioAPI. Callers fill the public list
 * and then notify the adapter. onCreateViewHolder inflates owner_item and onBindViewHolder fills
 * it. A tap on a row hands the bound UserData to the hosting context, which must implement
 * OnFriendSelectListener. The holder's item field is shared by binding, the click handler and the
 * network callback, so a late answer can tell whether the row still shows the same friend.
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
import com.gartario.musicplayer.ListenerIntarfaces.OnFriendSelectListener;
import com.gartario.musicplayer.R;
import com.gartario.musicplayer.Rest.ResponseUserData;
import com.gartario.musicplayer.Rest.UserData;
import com.gartario.musicplayer.SDK.VKAudioAPI;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FriendsListRecyclerViewAdapter extends RecyclerView.Adapter<FriendsListRecyclerViewAdapter.ViewHolder> {
    /**
     * Starts empty and is filled from outside; getItemCount reads its size, so rows appear only
     * after the caller changes it and notifies the adapter.
     */
    public List<UserData> list;
    private final Context applicationContext;
    /**
     * Obtained by casting the constructor's context, so a context that does not implement
     * OnFriendSelectListener makes construction throw ClassCastException.
     */
    private final OnFriendSelectListener listener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView mCountTextView;
        public final ImageView mPhotoImageView;
        public final TextView mNameTextView;
        public View view;
        /**
         * The friend currently shown by this holder; each bind overwrites it, so handlers that run
         * later read the current friend, not the one captured at bind time.
         */
        public UserData item;

        public ViewHolder(View view) {
            super(view);
            mPhotoImageView = (ImageView) view.findViewById(R.id.owner_image);
            mCountTextView = (TextView) view.findViewById(R.id.owner_audio_count);
            mNameTextView = (TextView) view.findViewById(R.id.owner_name);
            this.view = view;
        }
    }

    public FriendsListRecyclerViewAdapter(Context context) {
        this.applicationContext = context;
        this.listener = (OnFriendSelectListener) context;
        list = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final UserData userData = list.get(position);
        holder.item = userData;

        // The placeholder icon stays until the avatar is downloaded and cropped to a circle by
        // CircleTransform.
        Picasso.with(applicationContext)
                .load(userData.getPhotoSmallUrl())
                .transform(new CircleTransform())
                .placeholder(R.drawable.ic_action_friend)
                .into(holder.mPhotoImageView);

        holder.mNameTextView.setText(userData.getFirstName() + " " + userData.getLastName());

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads holder.item at click time rather than the captured userData, so a recycled
                // row reports the friend it shows now.
                listener.onFriendSelect(holder.item);
            }
        });

        // Loads the friend's audio count asynchronously; a rebound row shows none until its own
        // answer comes.
        holder.mCountTextView.setText("");
        VKAudioAPI.getInstance()
                .getFriendInfo(userData.getUserId(), new Callback<ResponseUserData>() {
                    @Override
                    public void onResponse(Call<ResponseUserData> call, Response<ResponseUserData> response) {
                        // Only the first entry of the user list is read, so the list must have at
                        // least one element or get(0) throws. A holder rebound to another friend
                        // keeps its text.
                        if (holder.item == userData && response.body() != null && response.body().getUserDataList() != null) {
                            if (response.body()
                                    .getUserDataList()
                                    .get(0)
                                    .getCounterData() != null) {
                                holder.mCountTextView.setText(response.body()
                                        .getUserDataList()
                                        .get(0)
                                        .getCounterData()
                                        .getCountOfAudio()
                                        .toString());
                            }
                        }
                    }

                    // Failures are ignored, so the count stays blank.
                    @Override
                    public void onFailure(Call<ResponseUserData> call, Throwable t) {

                    }
                });
    }

    @Override
    public FriendsListRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.owner_item, parent, false);
        return new ViewHolder(view);
    }
}
