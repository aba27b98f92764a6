/*
 * Feeds a RecyclerView with song rows showing name, artist, formatted duration and an icon: delete
 * for songs stored locally, download otherwise. At construction it checks the given list against
 * the local media database, flags matching songs as downloaded and copies the stored entry's URL
 * into their path. Play taps and download or delete taps go to the hosting context, which must
 * implement OnSongSelectListener. A play tap passes the list of bound holders, the row position,
 * the song list and the row view.
 */
package com.gartario.musicplayer.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartario.musicplayer.DataBase.MediaDBHelper;
import com.gartario.musicplayer.ListenerIntarfaces.OnSongSelectListener;
import com.gartario.musicplayer.R;
import com.gartario.musicplayer.Rest.AudioData;

import java.util.ArrayList;
import java.util.List;

public class SongListRecyclerViewAdapter extends RecyclerView.Adapter<SongListRecyclerViewAdapter.ViewHolder> {


    /**
     * Held by reference, not copied; isDownloadedCheck mutates its items in place.
     */
    public List<AudioData> list;
    public  OnSongSelectListener onSongSelectListener;
    /**
     * Every bind appends a holder, including rebinds of a holder already in the list, and the
     * whole list is passed to onSongSelect.
     */
    public List<ViewHolder> viewHolders;
    private Context appContext;


    public SongListRecyclerViewAdapter(List<AudioData> list, Context context){
        this.list = list;
        viewHolders = new ArrayList<ViewHolder>();
        onSongSelectListener = (OnSongSelectListener) context;
        appContext = context;


        // Runs only here, so later database changes are not read back unless it is called again.
        isDownloadedCheck();
    }

    // Formats seconds as mm:ss, or hh:mm:ss when at least an hour long
    public String formatDuration(Integer duration){
        // Seconds split into hours, minutes and seconds; 3725 gives 1, 2, 5 and "01:02:05", while
        // 185 gives 0, 3, 5 and "03:05". A null duration throws NullPointerException on unboxing.
        Integer hour = duration / 3600;
        Integer min = (duration % 3600) / 60;
        Integer sec = duration % 60;



        return hour == 0 ? String.format("%02d:%02d", min, sec) :
                String.format("%02d:%02d:%02d", hour, min, sec);



    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView mSongDurationView;
        public final TextView mSongArtistView;
        public final TextView mSongNameView;
        public final ImageButton mSongActionButtonView;
        public final ImageView mSongDownloadOrDeleteView;
        public final View view;
        /**
         * Set on every bind and read at click time, so the play callback gets the row's current
         * position.
         */
        public Integer position;

        public ViewHolder(View view) {
            super(view);
            mSongActionButtonView = (ImageButton) view.findViewById(R.id.item_action_button);
            mSongDurationView = (TextView) view.findViewById(R.id.item_song_duration);
            mSongArtistView = (TextView) view.findViewById(R.id.item_song_artist);
            mSongNameView = (TextView) view.findViewById(R.id.item_song_name);
            mSongDownloadOrDeleteView = (ImageView) view.findViewById(R.id.item_song_download_or_delete_icon);
            this.view = view;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    // Marks songs that are already stored locally and points them to the local file
    public void isDownloadedCheck() {
        MediaDBHelper helper = new MediaDBHelper(appContext);

        // Each song is compared with each stored entry by aid, so the cost grows with the product
        // of both sizes. A song matching several entries keeps the last entry's URL.
        List<AudioData> downloadedItemList = helper.getMediaData();

        for (AudioData temp : list) {
            for (AudioData tempDownloadItem: downloadedItemList) {
                if(temp.getAid().equals(tempDownloadItem.getAid())){
                    temp.setDownloaded(true);
                    // The stored entry's URL is copied into the song's path.
                    temp.setPath(tempDownloadItem.getUrl());
                }
            }
        }
        helper.closeAllConnections();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        viewHolders.add(holder);
        final AudioData audioData = list.get(position);
        holder.position = position;

        // The icon follows the downloaded flag set by isDownloadedCheck or by other code that
        // holds the same AudioData.
        if(audioData.isDownloaded()) {
            holder.mSongDownloadOrDeleteView.setImageResource(R.drawable.ic_actio_delete);
        } else {
            holder.mSongDownloadOrDeleteView.setImageResource(R.drawable.ic_action_download);
        }

        holder.mSongNameView.setText(audioData.getName());
        holder.mSongArtistView.setText(audioData.getArtistName());
        holder.mSongDurationView.setText(formatDuration(audioData.getDuration()));

        holder.mSongActionButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // holder.position is read when tapped, not the position captured at bind time.
                onSongSelectListener.onSongSelect(viewHolders, holder.position, list, holder.view);
            }
        });

        holder.mSongDownloadOrDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // audioData is the song captured at this bind, and each rebind installs a new
                // listener with the new song.
                if(!audioData.isDownloaded()){
                    onSongSelectListener.onSongDownloadSelect(audioData);
                    // Only the icon changes here; the downloaded flag itself is left untouched by
                    // this adapter.
                    holder.mSongDownloadOrDeleteView.setImageResource(R.drawable.ic_actio_delete);
                } else {
                    onSongSelectListener.onSongDeleteSelect(list, audioData, holder);
                    // Rebinds every visible row after the listener runs, so icons and positions
                    // are recomputed from the list's current state.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public SongListRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_item, parent, false);
        return new SongListRecyclerViewAdapter.ViewHolder(view);
    }

}
