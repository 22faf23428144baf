/*
 * Adds and removes start their own translationY animation at once through run. run records the
 * holder in mRunning, and its end callback resets the view and dispatches the matching finish.
 * isRunning, endAnimation and endAnimations combine this list with DefaultItemAnimator's own
 * bookkeeping, so RecyclerView sees both kinds of animation.
 */
package com.norvitix.snap.activity.widget.waterfall;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator whose added rows slide down into place from above the list's top edge, and whose
 * removed rows slide up out of it. Moves and changes animate as in DefaultItemAnimator.
 */
public class SlideInOutTopItemAnimator extends DefaultItemAnimator {
    private final RecyclerView mRecyclerView;
    /**
     * Holds the holders whose slide is still running; entries leave only in the end callback.
     */
    private final List<RecyclerView.ViewHolder> mRunning = new ArrayList<>();

    public SlideInOutTopItemAnimator(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        // Moving up by its own bottom edge puts the row's bottom at the list's top. Example: a row
        // spanning y 300..500 starts at -200..0 and slides down by 500.
        view.setTranslationY(-view.getBottom());
        run(holder, view.animate().translationY(0).setDuration(getAddDuration()), true);
        // The animation has already started here, so false tells RecyclerView there is nothing
        // left for runPendingAnimations.
        return false;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        // The removed row rises by its bottom edge, ending just above the list's top.
        run(holder, view.animate().translationY(-view.getBottom()).setDuration(getRemoveDuration()), false);
        return false;
    }

    private void run(final RecyclerView.ViewHolder holder, ViewPropertyAnimator animator, final boolean add) {
        mRunning.add(holder);
        animator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view's property animator is reused by later animations of the same view, so
                // this listener must not stay attached.
                holder.itemView.animate().setListener(null);
                // Translation is reset so the view sits in place when it is recycled; a removed
                // row is also returned.
                holder.itemView.setTranslationY(0);
                // remove returns true only once, so each holder is finished exactly once, even if
                // the end callback runs again.
                if (mRunning.remove(holder)) {
                    if (add) {
                        dispatchAddFinished(holder);
                    } else {
                        dispatchRemoveFinished(holder);
                    }
                    // The overall finish is sent only when both this list and DefaultItemAnimator
                    // are idle.
                    if (!isRunning()) {
                        dispatchAnimationsFinished();
                    }
                }
            }
        }).start();
        mRecyclerView.invalidate();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        // Cancel fires the end callback, which dispatches the finish for a slide started here.
        item.itemView.animate().cancel();
        super.endAnimation(item);
    }

    @Override
    public void endAnimations() {
        // The end callbacks remove holders from mRunning while this loop runs, so it walks a copy.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mRunning)) {
            holder.itemView.animate().cancel();
        }
        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        return !mRunning.isEmpty() || super.isRunning();
    }
}
