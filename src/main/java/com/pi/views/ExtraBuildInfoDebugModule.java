/*
 * Shows build details in a Debug Drawer panel: the constructors capture branch name, commit id and
 * an optional server URL, and onCreateView inflates the module's layout, fills the value text
 * views through a ViewHolder and hides the server title and value when no URL was given. The
 * lifecycle callbacks do nothing, since the text is set once when the view is created.
 */
package com.pi.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import io.palaima.debugdrawer.base.DebugModule;

/**
 * A {@link DebugModule} for displaying Git information in the Debug Drawer.
 */
public class ExtraBuildInfoDebugModule implements DebugModule {
    private String branchName;
    private String commitId;
    @Nullable
    private String serverUrl;

    /**
     * Leaves serverUrl null, so the server rows are hidden in onCreateView.
     */
    public ExtraBuildInfoDebugModule(String branchName, String commitId) {
        this.branchName = branchName;
        this.commitId = commitId;
    }

    public ExtraBuildInfoDebugModule(String branchName, String commitId, String serverUrl) {
        this.branchName = branchName;
        this.commitId = commitId;
        this.serverUrl = serverUrl;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        // attachToRoot is false, so the view is only returned and not added to container here.
        View view = inflater.inflate(R.layout.mod_git_debug, container, false);
        ViewHolder holder = new ViewHolder(view);

        holder.tvBranchValue.setText(branchName);
        holder.tvCommitValue.setText(commitId);

        if (serverUrl != null) {
            holder.tvServerValue.setText(serverUrl);
        } else {
            // Both title and value are hidden, so no empty server label is shown.
            holder.tvServerTitle.setVisibility(View.GONE);
            holder.tvServerValue.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onOpened() {
    }

    @Override
    public void onClosed() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    /**
     * Looks up each text view by id once per inflated view.
     */
    class ViewHolder {
        AppCompatTextView tvBranchTitle;
        AppCompatTextView tvBranchValue;
        AppCompatTextView tvCommitTitle;
        AppCompatTextView tvCommitValue;
        AppCompatTextView tvServerTitle;
        AppCompatTextView tvServerValue;

        ViewHolder(View view) {
            tvBranchTitle = view.findViewById(R.id.mod_tv_branch_title);
            tvBranchValue = view.findViewById(R.id.mod_tv_branch_value);
            tvCommitTitle = view.findViewById(R.id.mod_tv_commit_title);
            tvCommitValue = view.findViewById(R.id.mod_tv_commit_value);
            tvServerTitle = view.findViewById(R.id.mod_tv_server_title);
            tvServerValue = view.findViewById(R.id.mod_tv_server_value);
        }
    }
}
