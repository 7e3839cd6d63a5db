/*
 * Shows one selectable button per rating answer and posts the chosen score for the seat and
 * message given in EvaluateInfo. showNow stores the info and callback before showing, because
 * onViewCreated builds the buttons from them. The answer buttons set mScore, and submit reads it
 * together with mInfo. Every outcome dismisses the dialog before the callback is called.
 */
package com.brimevex.mall.im.evaluate;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimevex.mall.app.R;
import com.brimevex.mall.http.ApiServiceFactory;
import com.brimevex.mall.im.dialog.BaseDialogFragment;
import com.brimevex.mall.im.request.ImRequest;
import com.brimevex.mall.utils.LoadingUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Rates the customer service: one button per answer of the EvaluateInfo; a tap sends the rating.
 * With showContactButton, "提交并联系官方客服" also sends it and asks to go on to the official service.
 */
public class EvaluateDialog extends BaseDialogFragment {
    private EvaluateInfo mInfo;
    private EvaluateCallback mCallback;
    /**
     * Below 0 means no answer has been picked, and submit does nothing while it stays so; a tap on
     * an answer sets it to that answer's score.
     */
    private int mScore = -1;

    public void showNow(FragmentManager manager, EvaluateInfo info, EvaluateCallback callback) {
        mInfo = info;
        mCallback = callback;
        showNow(manager, "EvaluateDialog");
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_evaluate;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout answers = view.findViewById(R.id.answerContainer);
        TextView submit = view.findViewById(R.id.btnSubmit);
        TextView contact = view.findViewById(R.id.btnContact);
        // The fields are not saved with the fragment, so a dialog recreated by the system, or
        // shown without info, has nothing to show and closes.
        if (mInfo == null) {
            dismissAllowingStateLoss();
            return;
        }
        if (mInfo.evaluateBeans != null) {
            for (EvaluateInfo.EvaluateBean bean : mInfo.evaluateBeans) {
                TextView answer = (TextView) LoadingUtils.inflate(R.layout.item_bubble);
                answer.setText(bean.title);
                answer.setOnClickListener(v -> {
                    mScore = bean.score;
                    // Only the tapped button stays selected: with three answers, tapping the
                    // second selects child 1 and clears children 0 and 2.
                    for (int i = 0; i < answers.getChildCount(); i++) {
                        answers.getChildAt(i).setSelected(answers.getChildAt(i) == v);
                    }
                });
                answers.addView(answer);
            }
        }
        // The contact button sends the rating too, but tells the callback to go on to the official
        // service.
        contact.setVisibility(mInfo.showContactButton ? View.VISIBLE : View.GONE);
        submit.setOnClickListener(v -> submit(false));
        contact.setOnClickListener(v -> submit(true));
        view.findViewById(R.id.imgClose).setOnClickListener(v -> {
            dismiss();
            mCallback.onCancel();
        });
    }

    private void submit(boolean needToContact) {
        if (mScore < 0) {
            return;
        }
        EvaluateSubmit submit = new EvaluateSubmit();
        submit.mall_id = mInfo.mall_id;
        submit.sid = mInfo.sid;
        submit.msg_evaluated_time_stamp = mInfo.msgTimeStamp;
        submit.score = mScore;
        ApiServiceFactory.create(ImRequest.class).evaluate(submit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Closed before the callback in both branches; dismissAllowingStateLoss also
                    // works if the state was saved while the request ran.
                    dismissAllowingStateLoss();
                    if (response != null && response.success()) {
                        mCallback.onSuccess(needToContact, submit);
                    } else {
                        mCallback.onError(response == null ? "" : response.getMessage());
                    }
                }, error -> {
                    dismissAllowingStateLoss();
                    // A throwable with no message is reported as the text "null".
                    mCallback.onError(String.valueOf(error.getMessage()));
                });
    }
}
