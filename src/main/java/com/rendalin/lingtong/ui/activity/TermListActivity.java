/*
 * Lists the terminals held by the Service singleton and lets the user pick one; a tap selects that
 * terminal by row index and closes the screen. While resumed, it registers processors for
 * terminal-list and terminal-state events that rebuild the list on the UI thread, and onPause
 * removes them again by event class.
 */
package com.rendalin.lingtong.ui.activity;

import android.widget.ListView;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceEvent;
import com.torneto.service.service.ServiceEventProcessor;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.event.TermListChangeEvent;
import com.torneto.service.service.event.TermStateUpdateEvent;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rendalin.lingtong.ui.adapter.ItemClickEvent;
import com.rendalin.lingtong.ui.adapter.ItemClickListener;
import com.rendalin.lingtong.ui.adapter.TermListAdapter;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_term_list)
public class TermListActivity extends TitleViewActivity {
    @ViewInject(R.id.main_listview)
    private ListView mainListView;

    private TermListAdapter termListAdapter;

    @Override
    public void init() {
        initTitle();
        initTermList();
    }

    private void initTitle() {
        initTitleView();
        initLeftBackView(null);
        setLeftClosedView(true);
        setCenterViewContent(getResources().getString(R.string.connect_term));
    }

    private void initTermList() {
        // Copies the service's list into a new ArrayList, so the adapter holds a snapshot that
        // changes only when this method runs again.
        List<TermInfo> termList = new ArrayList<TermInfo>(Service.getInstance().getTermList());
        termListAdapter = new TermListAdapter(this, termList);
        termListAdapter.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(int position) {
                // position is the row index in the snapshot taken by the most recent rebuild.
                Service.getInstance().selectTerminal(position);
                TermListActivity.this.finish();
            }

            @Override
            public void clickEvent(ItemClickEvent event) {

            }
        });
        // Each rebuild creates a fresh adapter and click listener and replaces the one on the list
        // view.
        mainListView.setAdapter(termListAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and removed in onPause, so the pair repeats each time the screen returns
        // to the foreground.
        registerTermListChangedProcessor();
        registerTermStatusChangedProcessor();
    }

    @Override
    protected void onPause() {
        super.onPause();

        Service.getInstance().deRegisterServiceEventProcessor(TermListChangeEvent.class);
        Service.getInstance().deRegisterServiceEventProcessor(TermStateUpdateEvent.class);
    }

    private void registerTermListChangedProcessor() {
        Service.getInstance().registerServiceEventProcessor(TermListChangeEvent.class, new ServiceEventProcessor() {
            @Override
            public void process(ServiceEvent event) {
                // Moves the rebuild onto the UI thread, since views may only be touched there;
                // runOnUiThread runs it at once when already on that thread.
                TermListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initTermList();
                    }
                });
            }

            @Override
            public Class<? extends ServiceEvent> expectedEventType() {
                return TermListChangeEvent.class;
            }
        });
    }

    private void registerTermStatusChangedProcessor() {
        Service.getInstance().registerServiceEventProcessor(TermStateUpdateEvent.class, new ServiceEventProcessor() {
            @Override
            public void process(ServiceEvent event) {
                // A state change triggers the same full rebuild as a list change.
                TermListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initTermList();
                    }
                });
            }

            @Override
            public Class<? extends ServiceEvent> expectedEventType() {
                return TermStateUpdateEvent.class;
            }
        });
    }
}
