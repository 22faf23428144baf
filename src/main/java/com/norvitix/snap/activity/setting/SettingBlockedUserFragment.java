/*
 * Pages through the user's block list and lets the user tick rows to unblock. The load-more row
 * triggers doDownload, which requests page currentPage of perPageCount users. Each response is
 * appended both to blockedUsers and to the adapter, and then the next page number is set. The
 * load-more row is kept after a full page and dropped after a short one. blockedUsers mirrors the
 * user rows and is what unblockUsers scans for checked items. The unblock menu action appears once
 * a response reports a positive total. Requests are tagged with this class and cancelled in
 * onDestroyView.
 */
package com.norvitix.snap.activity.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewAdapter;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.lib.network.models.api.UserBlackListApiModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.SnapLegacyApiManager;
import unnamed.StoragePaths;

public class SettingBlockedUserFragment extends OpenSnapSuperFragment {

	private WaterfullView mRecyclerView;
	private OpenSnapRecyclerViewAdapter mAdapter;
	private TextView mTextViewDesc;
    /**
     * One-based page number, advanced only on a successful response, so a retry after failure
     * requests the same page again.
     */
    private int currentPage = 1;
    private int perPageCount = StoragePaths.pageSizeLarge;
    private OpenSnapLoadMoreListItem mLoadMoreItem;
    private boolean isUnblockVisible = false;
    
    List<SettingBlockedUserListItem> blockedUsers = new ArrayList<SettingBlockedUserListItem>();
    List<SettingBlockedUserListItem> pendingUnblockedUsers = new ArrayList<SettingBlockedUserListItem>();
    
	public static SettingBlockedUserFragment newInstance() {
		SettingBlockedUserFragment fragment = new SettingBlockedUserFragment();
		return fragment;
	}
	
	public SettingBlockedUserFragment() {}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_setting_blocked_user, container, false);
		
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mTextViewDesc = (TextView) view.findViewById(R.id.block_page_description);
		mRecyclerView = (WaterfullView) view.findViewById(R.id.block_page_list_view);
		mAdapter = new OpenSnapRecyclerViewAdapter();
		// Both the loading and the retry callbacks of the load-more row go to doDownload with the
		// current page.
		mLoadMoreItem = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem item) {
            	SettingBlockedUserFragment.this.onLoading();
            }
            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem item) {
            	SettingBlockedUserFragment.this.onRetry();
            }
        };
		mAdapter.setLoading(mLoadMoreItem);
		mRecyclerView.setAdapter(mAdapter);
		
	}
	
	@Override
	public void onDestroyView()	{
		// Cancels the list requests tagged with this class in doDownload before the views they
		// update are torn down.
		SnapLegacyApiManager.getInstance().cancelRequests(SettingBlockedUserFragment.class);
		super.onDestroyView();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		((OpenSnapSuperActivity)getActivity()).getSupportActionBar().setTitle(R.string.main_navigation_drawer_settings);
	}
	
	protected void onLoading() {
		doDownload();
	}

	protected void onRetry() {
		doDownload();
	}
	
	private void doDownload() {
        // 防止上一次请求未结束，又早成重复下载
		mLoadMoreItem.enableListener(false);
        // The preload listener is cleared too, so scrolling cannot start a second request for the
        // same page.
        mAdapter.setPreLoadListener(null);
		// Page number and size are sent as strings; the class is the tag that onDestroyView
		// cancels by.
		SnapLegacyApiManager.getInstance().getUserBlackList(this.getActivity(),
				String.valueOf(currentPage),
				String.valueOf(perPageCount),
				SettingBlockedUserFragment.class,
                new ApiCallback<UserBlackListApiModel>() {
                    @Override
                    public void onSuccess(int reqCode, int jobId, byte[] msg, UserBlackListApiModel lastResponse) {
                        // A detached fragment drops the response without advancing currentPage.
                        if (getActivity() == null) {
                            return;
                        }
                        if(lastResponse.total > 0) {
                        	updateActionBar(true);
                        }
                        // For example, after page 1 succeeds the next load asks for page 2.
                        currentPage++;
                        List<SettingBlockedUserListItem> pageItems = new ArrayList<SettingBlockedUserListItem>();
                        for (UserModel userModel : lastResponse.users) {
                        	pageItems.add(new SettingBlockedUserListItem(userModel));
                        }
                        blockedUsers.addAll(pageItems);
                        mAdapter.addAll(pageItems);
                        // Fewer users than perPageCount marks the last page: with a page size of
                        // 20, a reply of 7 users removes the load-more row and a reply of 20 keeps
                        // it.
                        if (lastResponse.users.size() < perPageCount) {
                            mAdapter.setLoading(null);
                        } else {
                            mAdapter.setLoading(mLoadMoreItem);
                        }
                        // Still no users after the response, so the description is hidden and the
                        // block empty view is shown.
                        if (blockedUsers.size() < 1) {
                        	mTextViewDesc.setVisibility(View.GONE);
        				    mRecyclerView.setShowEmptyView(NoResultListitem.Type.BLOCK, 0, false, R.string.no_result_block_title, R.string.no_result_block_subtitle);
                        }
                        mRecyclerView.notifyDataSetChanged();
                    }
                    @Override
                    public void onFailure(int reqCode, int jobId, Exception ex, UserBlackListApiModel lastResponse) {
                        // The row switches to a retry button; currentPage is unchanged, so a retry
                        // reloads the same page.
                        mLoadMoreItem.showRetryButton();
                        if (blockedUsers.size() < 1) {
        				    mRecyclerView.setShowEmptyView(NoResultListitem.Type.BLOCK, 0, false, R.string.no_result_block_title, R.string.no_result_block_subtitle);
                        }
                        mRecyclerView.notifyDataSetChanged();
                    }
                });
	}
	
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_setting_blocked_users, menu);
        
        // Rebuilt after each invalidateOptionsMenu; the unblock action stays hidden until
        // updateActionBar sets the flag.
        if (!isUnblockVisible) {
        	menu.findItem(R.id.action_unblock).setVisible(false);
        }
        ((OpenSnapSuperActivity)getActivity()).getSupportActionBar().setTitle(R.string.block_users_page_title);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	if (item.getItemId() == R.id.action_unblock) {
    		unblockUsers();
    	}
        return super.onOptionsItemSelected(item);
    }

	/**
	 * Removes checked rows from the list first, then sends their ids. Both callbacks ignore the
	 * outcome, so removed rows stay removed even if the request fails.
	 */
	private void unblockUsers() {
		// Collects checked users' SSO ids joined by commas, for example "a,b,".
		StringBuilder userIdsToUnbock = new StringBuilder();
		ArrayList<SettingBlockedUserListItem> listToUnblock = new ArrayList<SettingBlockedUserListItem>();
		// discard unchecked 
		for (SettingBlockedUserListItem blockedUserItem : blockedUsers) {
			if (blockedUserItem.isChecked) {
				listToUnblock.add(blockedUserItem);
				userIdsToUnbock.append(blockedUserItem.user.SSOUserId).append(",");
			}
		}
		// The adapter receives a separate copy of the list that blockedUsers is then cleaned with.
		mAdapter.removeAll(new ArrayList<SettingBlockedUserListItem>(listToUnblock));
		blockedUsers.removeAll(listToUnblock);
		// Clears the check flag on every remaining user row; non-user rows in the adapter are
		// skipped by the instanceof test.
		for (int i=0; i<mAdapter.getDataCount(); i++) {
			if (mAdapter.get(i) instanceof SettingBlockedUserListItem) {
				((SettingBlockedUserListItem)mAdapter.get(i)).isChecked = false;
			}
		}
		// Counts what the adapter holds after removal; when it is empty the description is hidden
		// and the empty view is shown.
		if (mAdapter.getDataCount() < 1) {
			mTextViewDesc.setVisibility(View.GONE);
		    mRecyclerView.setShowEmptyView(NoResultListitem.Type.BLOCK, 0, false, R.string.no_result_block_title, R.string.no_result_block_subtitle);
		}
        mRecyclerView.notifyDataSetChanged();
        
        // Nothing checked means nothing is sent.
        if (userIdsToUnbock.length() > 0) {
        	// Drops the trailing comma, turning "a,b," into "a,b".
        	userIdsToUnbock.setLength(userIdsToUnbock.length() - 1);
			// The "remove" action takes the comma-separated ids in a single request.
			SnapLegacyApiManager.getInstance().updateUserBlackList(this.getActivity(), userIdsToUnbock.toString(), "remove", 
					new ApiCallback<Boolean>() {
						@Override
						public void onSuccess(int reqCode, int jobId, byte[] result, Boolean lastConfirmedResponse) {
						}
						@Override
						public void onFailure(int reqCode, int jobId, Exception ex, Boolean lastConfirmedResponse) {
						}
					}
					);
        }
	}
	
	/**
	 * Stores the flag first, because invalidateOptionsMenu leads to onCreateOptionsMenu, which
	 * reads it.
	 */
	private void updateActionBar(boolean isUnblockVisible) {
		this.isUnblockVisible = isUnblockVisible;
		getActivity().invalidateOptionsMenu();
	}
}
