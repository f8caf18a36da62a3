/*
 * Runs the action steps of a liveness check by embedding a DetectFragment driven by a
 * PreviewController, which calls back here at each step. The callbacks post UI updates to the main
 * thread. At action start and at completion, the calling thread blocks on a semaphore until the
 * prompt or success sound finishes. Detection pauses on stop and while the help dialog is open,
 * and resumes on start and when help closes. The final detection bytes or error category go to the
 * LiveStepListener.
 */
package com.dalvavex.sdk.live.widget.stage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dalvavex.sdk.FontMode;
import com.dalvavex.sdk.detect.DetectFragment;
import com.dalvavex.sdk.live.enums.ActionDifficult;
import com.dalvavex.sdk.live.enums.ActionType;
import com.dalvavex.sdk.live.error.LiveError;
import com.dalvavex.sdk.live.preview.PreviewController;
import com.dalvavex.sdk.live.widget.R;
import com.dalvavex.sdk.live.widget.bean.Action;
import com.dalvavex.sdk.live.widget.sound.SoundPlayer;
import com.dalvavex.sdk.live.widget.views.CountDownTextView;
import com.dalvavex.sdk.live.widget.views.FaceFrameView;
import com.jyface.so.Log;

import java.util.Arrays;
import java.util.concurrent.Semaphore;

/**
 * The lint suppression is for the actions constructor. The actions are also kept in the arguments,
 * so the system can rebuild the page through the no-argument constructor; the settings and the
 * listener live only in this instance's fields, and LiveActivity replaces a rebuilt page as it
 * starts again.
 */
@SuppressLint("ValidFragment")
public class LiveFragment extends Fragment {

    public interface LiveStepListener {
        void onAllComplete(byte[] detectionData);

        void onStopWithError(int errorCode);
    }

    /**
     * Set by the constructor or recovered from the arguments in onCreateView. Positions passed to
     * the controller callbacks index into this array.
     */
    private Action[] actions;

    /**
     * Null until startPresenter runs, so pause and resume calls before that do nothing.
     */
    private PreviewController presenter;

    private DetectFragment detector;

    private FaceFrameView faceFrame;
    private CountDownTextView countDown;
    private TextView errorText;
    private View helpButton;

    private LiveStepListener listener;

    /**
     * The same timeout applies to every step. Zero or below means no countdown is shown.
     */
    private int timeout = 0;
    private FontMode fontMode = FontMode.FONT;
    /**
     * Bound to the main looper, so runnables posted from controller callbacks run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private boolean stopWhenWrong;

    private int takePictureCount = 3;

    protected LiveFragment(@NonNull Action[] actions) {
        this.actions = actions;
        Bundle args = new Bundle();
        args.putParcelableArray("actions", actions);
        setArguments(args);
    }

    public LiveFragment() {
    }

    public static LiveFragment newInstance(@NonNull Action... actions) {
        return new LiveFragment(actions);
    }

    public LiveFragment setTimeout(int timeout) {
        this.timeout = timeout;
        return LiveFragment.this;
    }

    public LiveFragment setStopWhenWrong(boolean stopWhenWrong) {
        this.stopWhenWrong = stopWhenWrong;
        return LiveFragment.this;
    }

    public LiveFragment setTakePictureCount(int takePictureCount) {
        this.takePictureCount = takePictureCount;
        return LiveFragment.this;
    }

    public void setListener(LiveStepListener _listener) {
        this.listener = _listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (actions == null) {
            // A page the system rebuilt takes its actions back from the arguments.
            Parcelable[] saved = getArguments().getParcelableArray("actions");
            // copyOf with Action[].class converts the Parcelable[] from the bundle into an
            // Action[], which a direct cast would not allow.
            actions = Arrays.copyOf(saved, saved.length, Action[].class);
        }
        View view = inflater.inflate(R.layout.jy_live_fragment, null);
        faceFrame = view.findViewById(R.id.face_frame);
        // The face frame gets one step per action.
        faceFrame.setMaxStep(actions.length);
        countDown = view.findViewById(R.id.txt_second);
        errorText = view.findViewById(R.id.txt_error);
        helpButton = view.findViewById(R.id.img_help);
        // The tag holds the index the help dialog opens at. It starts at 0 and then follows the
        // running action, or the last action that scored below zero.
        helpButton.setTag(0);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The button stays disabled and detection stays paused while the dialog is open.
                // Only onHelpClosed undoes both.
                v.setEnabled(false);
                pauseDetection();

                // Types are copied in action order so that help page i matches action i, which
                // lets the tag index open the right page.
                ActionType[] types = new ActionType[actions.length];
                for (int i = 0; i < actions.length; i++) {
                    types[i] = actions[i].getType();
                }
                // For example, while the second action runs the tag is 1, so help opens on that
                // action's page.
                int index = (int) helpButton.getTag();
                HelpDialogFragment
                        .newInstance(new HelpDialogFragment.HelpCallback() {
                            @Override
                            public void onHelpClosed() {
                                resumeDetection();
                                v.setEnabled(true);
                            }
                        })
                        .setTypes(types)
                        .setStartIndex(index)
                        .show(getChildFragmentManager(), "dialog");
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Started only after the view exists, because the callbacks use the views found in
        // onCreateView and the detector is placed into R.id.container.
        startPresenter();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onViewCreated runs before onStart, so presenter is set by now. This starts the
        // controller's work, and restarts it after each onStop.
        resumeDetection();
    }

    @Override
    public void onStop() {
        pauseDetection();
        super.onStop();
    }

    public void resumeDetection() {
        if (presenter != null) {
            presenter.startWork();
        }
    }

    public void pauseDetection() {
        if (presenter != null) {
            presenter.stopWork();
        }
    }

    void startPresenter() {
        PreviewController controller = new PreviewController(new PreviewController.EmptyActionCallback() {
            @Override
            public int getTakePictureCount() {
                return takePictureCount;
            }

            @Override
            public ActionType getActionType(int position) {
                return actions[position].getType();
            }

            @Override
            public ActionDifficult getActionDifficulty(int position) {
                return actions[position].getDifficulty();
            }

            @Override
            public int getStepTimeout(int position) {
                // Every step gets the same timeout, whatever its position.
                return timeout;
            }

            @Override
            public void onActionStart(final int position, final Semaphore semaphore) {
                // Records the running action so the help button opens on it.
                helpButton.setTag(position);
                // Flag current action with [position]
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Notify user & Start Timer
                        SoundPlayer.play(getContext(), getActionRawRes(position), new SoundPlayer.PlayCallback() {
                            @Override
                            public void onFinish() {
                                semaphore.release();
                                if (timeout > 0) {
                                    countDown.start(timeout);
                                }
                            }
                        });
                        faceFrame.setActionName(actions[position].getType().getPrompt());
                        faceFrame.setCurrentStepIndex(position);
                        // The full timeout shows as static text until the prompt ends and the
                        // countdown starts. With no timeout, the field is blanked.
                        if (timeout > 0) {
                            countDown.setText("" + timeout);
                        } else {
                            countDown.setText("");
                        }
                    }
                });
                // Blocks the calling thread until the prompt sound's onFinish releases the
                // semaphore. This callback therefore returns only after the prompt has played, and
                // the countdown starts only then.
                try {
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStepChanged(final int position, final int score) {
                com.jyface.so.Log.e("LivePresenter", "当前第" + (position + 1) + "个, 打分:" + score);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A score of 0 or more drives the frame's progress. A negative score
                        // shakes the help button and points help at this action instead; for
                        // example, score -1 at position 2 sets the tag to 2.
                        if (score >= 0) {
                            faceFrame.setProgressWithAnimation(score);
                        } else {
                            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
                            helpButton.startAnimation(animation);
                            helpButton.setTag(position);
                        }
                    }
                });
            }

            @Override
            public void onActionComplete(int position, int code, final Semaphore semaphore) {
                // Play wav (like: "success" etc)
                // Stop Timer
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cancels any pending error clear and blanks the text, so an old message
                        // does not carry over past a completed action.
                        errorText.removeCallbacks(clearErrorTask);
                        errorText.setText("");
                        if (timeout > 0) {
                            countDown.stop();
                        }
                        SoundPlayer.play(getContext(), R.raw.jy_succeed, new SoundPlayer.PlayCallback() {
                            @Override
                            public void onFinish() {
                                semaphore.release();
                            }
                        });
                    }
                });
                try {
                    // Same handshake as at action start: the caller waits here until the success
                    // sound finishes.
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRecoverableError(int position, int code, Semaphore semaphore) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The semaphore is left unused here, so these errors never hold up the
                        // caller.
                        errorText.setText("人脸不达标：" + LiveError.codeToMessage(code));
                        errorText.removeCallbacks(clearErrorTask);
                        // Removing the pending clear first restarts the 2000 ms window. For
                        // example, errors at 0 ms and 1500 ms clear the text at 3500 ms, not at
                        // 2000 ms.
                        errorText.postDelayed(clearErrorTask, 2000);
                    }
                });
            }

            @Override
            public void onEnvironmentError(int position, int code, Semaphore semaphore) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        errorText.setText("环境不达标：" + LiveError.codeToMessage(code));
                        errorText.removeCallbacks(clearErrorTask);
                        errorText.postDelayed(clearErrorTask, 2000);
                    }
                });
            }

            @Override
            public int getActionCount() {
                return actions.length;
            }

            @Override
            public void onPhotoReady(final byte[] detectionData) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        countDown.stop();
                        countDown.setText("检测完成");
                    }
                });

                // Called on the controller's thread, not through the handler, so the listener may
                // run before the "done" text appears.
                if (listener != null) {
                    listener.onAllComplete(detectionData);
                }
            }

            @Override
            public void onStepError(int position, final LiveError error) {
                Log.e("stopByError", error.getFullMessage());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        countDown.stop();
                        countDown.setText("");
                        errorText.removeCallbacks(clearErrorTask);
                        // The pending clear is cancelled, so this final message stays on screen.
                        errorText.setText("异常停止:" + error.getFullMessage());
                    }
                });
                if (listener != null) {
                    // The listener gets only the error's category, which LiveActivity uses as its
                    // result code.
                    listener.onStopWithError(error.getCategory());
                }
            }

            @Override
            public boolean isStopWhenWrong() {
                return stopWhenWrong;
            }

            @Override
            public byte[] getPhotoData() {
                return null;
            }
        });

        // The detector is built around this same controller, which is stored as presenter only
        // after the detector has been committed.
        detector = DetectFragment.newInstance(controller);
        detector.setFontMode(fontMode);

        getChildFragmentManager().beginTransaction()
                .replace(R.id.container, detector)
                .commit();

        presenter = controller;
    }

    /**
     * Maps an action to its prompt sound, returning 0 when the slot is null.
     */
    int getActionRawRes(int position) {
        Action action = actions[position];
        if (action == null) {
            return 0;
        }
        switch (action.getType()) {
            case EYE:
                return R.raw.jy_eye;
            case MOUTH:
                return R.raw.jy_mouth;
            case SHAKE:
                return R.raw.jy_shake;
            case NOD:
                return R.raw.jy_nod;
        }
        return 0;
    }

    private Runnable clearErrorTask = new Runnable() {
        @Override
        public void run() {
            // Clears only non-empty text, so a run after the text is already blank changes
            // nothing.
            if (!TextUtils.isEmpty(errorText.getText())) {
                errorText.setText("");
            }
        }
    };
}
