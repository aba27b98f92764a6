/*
 * Shows the signed-in user's communities in a RecyclerView filled from one VK request. onAttach
 * checks the host and keeps its context, onCreateView builds an empty adapter, and onViewCreated
 * starts the request; the callback then swaps the adapter's list and redraws it. The callback
 * depends on the adapter made in onCreateView, so the request must not start earlier.
 */
package com.gartario.musicplayer;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.gartario.musicplayer.Adapters.GroupsListRecyclerViewAdapter;
import com.gartario.musicplayer.ListenerIntarfaces.OnGroupSelectListener;
import com.gartario.musicplayer.Rest.ResponseListData;
import com.gartario.musicplayer.Rest.GroupData;
import com.gartario.musicplayer.SDK.VKAudioAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the signed-in user's groups. The host activity must implement OnGroupSelectListener.
 */
public class GroupsListFragment extends Fragment {
    /**
     * Created empty in onCreateView and filled later by the network callback, which replaces its
     * list field directly.
     */
    private GroupsListRecyclerViewAdapter listRecyclerViewAdapter;
    private Context applicationContext;

    /**
     * Returns at once; Retrofit calls back later, on the main thread on Android, which is why the
     * adapter can be touched from the callback.
     */
    private void getDataFromApi() {
        VKAudioAPI.getInstance().getGroupsList(new Callback<ResponseListData<GroupData>>() {
            @Override
            public void onResponse(Call<ResponseListData<GroupData>> call, Response<ResponseListData<GroupData>> response) {
                // An empty body, or an answer without items such as a VK error object, leaves the
                // list unchanged and shows no message.
                if (response.body() == null || response.body().getItems() == null)
                    return;
                // Replaces the whole list rather than appending, so a repeated request shows only
                // the newest answer.
                listRecyclerViewAdapter.list = response.body().getItems();
                listRecyclerViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<ResponseListData<GroupData>> call, Throwable t) {
                // A network or parsing failure only shows its message as a short toast; no retry
                // is made.
                Toast.makeText(applicationContext, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnGroupSelectListener) {
            applicationContext = context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnGroupSelectListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_groups_list, container, false);
        // The layout root is expected to be the RecyclerView; the adapter starts with no items.
        if (view instanceof RecyclerView) {
            listRecyclerViewAdapter = new GroupsListRecyclerViewAdapter(applicationContext);
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(applicationContext));
            recyclerView.setAdapter(listRecyclerViewAdapter);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the adapter exists by the time the answer comes back.
        getDataFromApi();
    }
}
