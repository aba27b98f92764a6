/*
 * Shows the popular-audio list. onAttach keeps the host context and requires the host to implement
 * OnSongSelectListener. onCreateView builds an adapter with an empty list when the layout root is
 * a RecyclerView. onViewCreated then sets the title and starts the request, whose callback fills
 * that adapter. The order matters: the request starts only after onCreateView has created the
 * adapter, because the response writes straight into it. A failed request shows the error message
 * as a toast through the stored context.
 */
package com.gartario.musicplayer;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.gartario.musicplayer.Adapters.SongListRecyclerViewAdapter;
import com.gartario.musicplayer.ListenerIntarfaces.OnSongSelectListener;
import com.gartario.musicplayer.Rest.AudioData;
import com.gartario.musicplayer.Rest.ResponsePopularAudioData;
import com.gartario.musicplayer.SDK.VKAudioAPI;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PopularAudioFragment extends Fragment {
    private ActionBar actionBar;

    private SongListRecyclerViewAdapter listRecyclerViewAdapter;
    private Context applicationContext;

    /**
     * The request is asynchronous; the callback replaces the adapter's data when the body arrives
     * and does not append to it.
     */
    private void getDataFromApi() {
        VKAudioAPI.getInstance().getPopularAudio(new Callback<ResponsePopularAudioData>() {
            @Override
            public void onResponse(Call<ResponsePopularAudioData> call, Response<ResponsePopularAudioData> response) {
                // The adapter's list is replaced, not merged, and isDownloadedCheck runs on the
                // new list before the adapter is notified. An error answer leaves the list as it
                // is.
                if (response.body() == null || response.body().getAudioDataList() == null)
                    return;
                List<AudioData> list = response.body().getAudioDataList();
                listRecyclerViewAdapter.list = list;
                listRecyclerViewAdapter.isDownloadedCheck();
                listRecyclerViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<ResponsePopularAudioData> call, Throwable t) {
                Toast.makeText(applicationContext, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context itself is kept, not a listener reference; the instanceof check only enforces
        // the host's type, and attaching to any other host throws at once.
        if (context instanceof OnSongSelectListener) {
            applicationContext = context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSongSelectListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_popular_audio, container, false);
        // The cast requires an AppCompatActivity host; the bar is kept so onViewCreated can set
        // the title.
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        // Only a RecyclerView root gets the adapter and a vertical linear layout. The adapter
        // starts with an empty list, so the list draws empty until the response arrives.
        if (view instanceof RecyclerView) {
            listRecyclerViewAdapter = new SongListRecyclerViewAdapter(new ArrayList<AudioData>(), applicationContext);
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(applicationContext));
            recyclerView.setAdapter(listRecyclerViewAdapter);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actionBar.setTitle(R.string.title_popular);
        // A new request runs each time the view is created, so going back to this fragment fetches
        // the list again.
        getDataFromApi();
    }
}
