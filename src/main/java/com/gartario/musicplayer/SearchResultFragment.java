/*
 * Shows audio search results for a query string. The caller must set the query with
 * setQuerySearchString before the view is created, because onViewCreated starts the request with
 * whatever the field holds at that moment. onAttach keeps the host context, which must implement
 * OnSongSelectListener. onCreateView attaches an empty adapter when the root is a RecyclerView,
 * and the response callback later swaps in the results. Unlike the popular and user lists, this
 * callback does not run isDownloadedCheck on the new list before notifying. A failed request shows
 * the error message as a toast.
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
import com.gartario.musicplayer.Rest.ResponseAudioData;
import com.gartario.musicplayer.SDK.VKAudioAPI;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchResultFragment extends Fragment {
    private ActionBar actionBar;

    private SongListRecyclerViewAdapter listRecyclerViewAdapter;
    private Context applicationContext;

    /**
     * The query is held only in this field, not in the fragment's arguments; it is read once per
     * view creation, in getDataFromApi.
     */
    private String querySearchString;

    private void getDataFromApi() {
        VKAudioAPI.getInstance().searchByQuery(querySearchString, new Callback<ResponseAudioData>() {
            @Override
            public void onResponse(Call<ResponseAudioData> call, Response<ResponseAudioData> response) {
                // The results sit one level down in getAudioData(). They replace the adapter's
                // list, and the previous results are dropped. An error answer leaves the list as
                // it is.
                if (response.body() == null || response.body().getAudioData() == null)
                    return;
                // The assignment drops the adapter's previous list entirely; notifyDataSetChanged
                // then redraws all rows from the new one.
                listRecyclerViewAdapter.list = response.body().getAudioData().getAudioDataList();
                listRecyclerViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<ResponseAudioData> call, Throwable t) {
                Toast.makeText(applicationContext, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        View view = inflater.inflate(R.layout.fragment_search_result, container, false);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (view instanceof RecyclerView) {
            // The adapter is created empty so the RecyclerView has something to draw before the
            // search answer comes back.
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
        // The title is set first, then the search starts; each time the view is created a fresh
        // request goes out with the current query.
        actionBar.setTitle(R.string.title_result);
        getDataFromApi();
    }

    public void setQuerySearchString(String querySearchString) {
        this.querySearchString = querySearchString;
    }
}
