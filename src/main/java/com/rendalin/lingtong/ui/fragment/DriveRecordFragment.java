/*
 * Hosts two child fragments, a local drive-record list and a track report, in one frame and
 * switches between them with a two-button segment control. init adds both children and shows the
 * local one; each button's listener hides the other child and shows its own. A tap on the top menu
 * sends a user with UNKNOWN identity to LoginActivity and any other user to the terminal list.
 * Events from the host make both children run onResume while this fragment is visible.
 */
package com.rendalin.lingtong.ui.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.torneto.service.service.Service;
import com.torneto.service.service.user.UserIdentity;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.BaseFragment;
import com.rendalin.lingtong.ui.activity.TermListActivity;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransEvent;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransListener;
import com.rendalin.lingtong.ui.start.LoginActivity;
import com.rendalin.lingtong.ui.view.UISegmentControl;

/**
 * @ClassName: DriveRecordFragment
 * @Description: 行程记录
 */
public class DriveRecordFragment extends BaseFragment implements FragmentTransListener {

    /**
     * Bound from the layout by xUtils; initTopMenu sets its two labels.
     */
    @ViewInject(R.id.segment_capture)
    private UISegmentControl segmentControl;

    private LocalDriveRecordFragment localFragment;

    private TrackReportFragment historyFragment;

    private FragmentManager fragmentManager;


    /**
     * Request code passed to startActivityForResult for the terminal list.
     */
    private final int TERM_LIST_RESULT = 100;


    @Override
    public View getView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_drive_record, container, false);
    }

    @Override
    public void init(View ConvertView) {
        // The listeners are registered before the children exist; this works because they only
        // read the fragment fields once a button becomes checked.
        initTopMenu();
        initFrameLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initTopMenu() {
        segmentControl.setBtnTv(getResources().getString(R.string.current), getResources().getString(R.string.history));
        segmentControl.getBtnLeft().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecks are ignored, so only the button that becomes checked starts a
                // transaction.
                if (isChecked) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.hide(historyFragment).show(localFragment).commit();
                }
            }
        });
        segmentControl.getBtnRight().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.hide(localFragment).show(historyFragment).commit();
                }
            }
        });
    }

    private void initFrameLayout() {
        localFragment = new LocalDriveRecordFragment();
        historyFragment = new TrackReportFragment();
        fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Both children are added once to the same container; switching after that only toggles
        // visibility, so each child keeps its state.
        fragmentTransaction.add(R.id.main_framelayout, localFragment)
                .add(R.id.main_framelayout, historyFragment);
        fragmentTransaction.show(localFragment).hide(historyFragment).commit();
    }

    /**
     * xUtils binds this private method to the view's click events.
     */
    @OnClick({R.id.main_top_menu_text_operation})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_top_menu_text_operation:
                selectTerm();
                break;
            default:
                break;
        }
    }


    private void selectTerm() {
        if (checkIdentityIsUnknow()) {
            Intent newIntent = new Intent(getActivity(),
                    LoginActivity.class);
            startActivity(newIntent);
        } else {
            Intent i = new Intent(getActivity(), TermListActivity.class);
            startActivityForResult(i,
                    TERM_LIST_RESULT);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void transferEvent(FragmentTransEvent transEvent) {
        // Calls onResume directly on both children so that they refresh; the event's type is not
        // inspected, and nothing happens while this fragment is hidden.
        if (transEvent != null && isVisible()) {
            localFragment.onResume();
            historyFragment.onResume();
        }
    }

    /**
     * UNKNOWN identity is what routes the user to LoginActivity in selectTerm.
     */
    private boolean checkIdentityIsUnknow() {
        UserIdentity identity = Service.getInstance().getUserIdentity();
        return (identity == UserIdentity.UNKNOWN);
    }
}
