/*
 * Full-screen dialog fragment that shows a two-column grid of recommended users and a pulsing
 * button which, once the list loads, sends each of them a random greeting. SayHiViewModel supplies
 * the list as a result in a success, error or loading state, and observeViewModel switches the
 * button between loading, retry and send. Closing by button, back key or send reports an analytics
 * event and dismisses without state loss, and every dismissal records each shown user's id with
 * ImSeduceManager. Callers go through showIfAllowed, which refuses when the activity is finishing
 * or its state is saved.
 */
package com.kk.planet.module.sayhi;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.kk.planet.im.ChatManager;
import com.kk.planet.im.GreetingSender;
import com.kk.planet.im.ImSeduceManager;
import com.kk.planet.im.model.MessageType;
import com.kk.planet.module.sayhi.data.ResultStatus;
import com.kk.planet.module.sayhi.data.model.RecommendedUser;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.utils.ScreenUtils;
import com.kkplanet.chat.R;

import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SayHiDialog extends DialogFragment {
  /**
   * Started in initViews and cancelled in onDestroyView, paired with the views they scale.
   */
  private ObjectAnimator wrapperAnimator;
  private ObjectAnimator buttonAnimator;
  /**
   * Starts empty and is replaced as a whole by setUsers; the adapter, sendGreetings and onDismiss
   * all read it, so dismissing before a load records nobody.
   */
  private List<RecommendedUser> users = new ArrayList<>();

  private SayHiViewModel viewModel;
  private OnDismissListener dismissListener;
  private OnShowListener showListener;

  private RecyclerView recyclerView;
  private UserAdapter adapter;
  private View buttonWrapper;
  private TextView button;

  /**
   * Inner class so it reads the fragment's users list directly; it must be created after the
   * fragment is attached, because its constructor reads getContext.
   */
  private class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserViewHolder> {
    private final ThumbnailLoader imageLoader;

    public UserAdapter() {
      // Thumbnail decode size is 24.58% of screen width at a 177:243 aspect, so 1080 px gives a
      // width of 265 and a height of 265 * 243 / 177 = 363.
      final int width = (int) (ScreenMetrics.getScreenWidth(getContext()) * 0.2458);
      final int height = width * 243 / 177;
      imageLoader = new ThumbnailLoader(width, height);
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
      final RecommendedUser user = users.get(position);
      imageLoader.loadThumbnail(holder.avatar, user.getAvatarUrl());
      holder.nameText.setText(user.nickname);
    }

    @Override
    public int getItemCount() {
      return users.size();
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      final View itemView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.layout_new_user_recommend_baby_item, parent, false);
      final ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
      // Cell size comes from the shared lazy values rather than the layout XML, so every cell has
      // the same width and height.
      SayHiUtilsKt.applyItemSize(layoutParams);
      return new UserViewHolder(itemView);
    }

    private class UserViewHolder extends RecyclerView.ViewHolder {
      SimpleDraweeView avatar;
      TextView nameText;

      public UserViewHolder(@NonNull View itemView) {
        super(itemView);
        avatar = itemView.findViewById(R.id.baby_profile);
        nameText = itemView.findViewById(R.id.name);
      }
    }
  }

  private void setDismissListener(OnDismissListener listener) {
    dismissListener = listener;
  }

  private void setShowListener(OnShowListener listener) {
    showListener = listener;
  }

  /**
   * Requires initViews to have created the adapter; the whole list is redrawn.
   */
  private void setUsers(List<RecommendedUser> users) {
    this.users = users;
    adapter.notifyDataSetChanged();
  }

  private static boolean canShow(FragmentActivity activity) {
    if (activity == null || activity.isFinishing()) {
      return false;
    }
    // show commits a fragment transaction, which throws once the activity's state has been saved.
    if (activity.getSupportFragmentManager().isStateSaved()) {
      return false;
    }
    return true;
  }

  public static boolean showIfAllowed(FragmentActivity activity) {
    if (canShow(activity)) {
      // No listeners are passed here, so the dialog runs without show or dismiss callbacks.
      showSayHi(activity, activity.getSupportFragmentManager(), null, null);
      return true;
    }
    return false;
  }

  private static void showSayHi(FragmentActivity activity, FragmentManager manager,
                                OnDismissListener dismissListener, OnShowListener showListener) {
    SayHiDialog dialog = new SayHiDialog();
    if (dismissListener != null) {
      dialog.setDismissListener(dismissListener);
    }
    if (showListener != null) {
      dialog.setShowListener(showListener);
    }
    // The class name serves as the fragment tag.
    dialog.show(manager, SayHiDialog.class.getName());
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    Dialog dialog = getDialog();
    if (dialog != null) {
      Window window = dialog.getWindow();
      if (window != null) {
        super.onActivityCreated(savedInstanceState);
        // Transparent background so only the layout's own shapes show, 70% dim behind, and a
        // window as large as the display.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        params.dimAmount = 0.7f;
        params.width = dm.widthPixels;
        params.height = dm.heightPixels;
        window.setAttributes(params);
      }
    } else {
      super.onActivityCreated(savedInstanceState);
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Scoped to this fragment, so the list state survives configuration changes but not the
    // fragment's removal.
    viewModel = new ViewModelProvider(this).get(SayHiViewModel.class);
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // The title is removed here: the fragment's view becomes the dialog's content before
    // onActivityCreated, and a feature requested after that throws.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Back is consumed and handled like the close button, so the cancel event is reported and the
    // dialog dismissed.
    dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
      if (keyCode == KeyEvent.KEYCODE_BACK) {
        onCancelClick(null);
        return true;
      }
      return false;
    });
    dialog.setOnShowListener(dialog1 -> {
      // Fires on every show of this dialog instance, before any caller listener.
      SayHiUtilsKt.reportShow();
      if (showListener != null) {
        showListener.onShow(dialog1);
      }
    });
    return dialog;
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    View contentView = inflater.inflate(R.layout.meet_dialog_new_user_recommend_baby,
        container, false);
    initViews(contentView);
    return contentView;
  }

  private void initViews(View contentView) {
    TextView titleView = contentView.findViewById(R.id.title);
    buttonWrapper = contentView.findViewById(R.id.btn_wrapper);
    button = contentView.findViewById(R.id.btn);
    wrapperAnimator = PulseAnimator.startPulse(buttonWrapper);
    wrapperAnimator.start();
    buttonAnimator = PulseAnimator.startPulse(button);
    buttonAnimator.start();
    // Selecting the gradient text view switches it to its gradient fill.
    button.setSelected(true);


    View closeButton = contentView.findViewById(R.id.close);
    closeButton.setOnClickListener(this::onCancelClick);

    recyclerView = contentView.findViewById(R.id.grid);
    recyclerView.setLayoutManager(new GridLayoutManager(contentView.getContext(),
        SayHiUtilsKt.getSpanCount()));
    // The adapter must exist before observeViewModel runs, because its success branch calls
    // setUsers.
    recyclerView.setAdapter(adapter = new UserAdapter());
    final int screenWidth = ScreenMetrics.getScreenWidth(getContext());
    // A 4 dp gap: half of it goes on the inner side of each column, and the full value goes under
    // each item of the first two rows.
    final int spacing = ScreenUtils.dp(4);

    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);
        // Runs for each child on every layout pass.
        SayHiUtilsKt.applyItemOffsets(outRect, position, spacing);
      }
    });
    // Takes a View only so the same method can also serve as the retry click listener.
    observeViewModel(buttonWrapper);
  }

  private void observeViewModel(View view) {
    // Observed with the view lifecycle, so updates stop when the view is destroyed even if the
    // fragment remains.
    viewModel.observeUsers(getViewLifecycleOwner(), userListStateResult -> {
      View.OnClickListener listener;
      int textId;

      if (ResultStatus.isSuccess(userListStateResult)) {
        // Success fills the grid and makes the button send greetings.
        setUsers(userListStateResult.getData().users);
        buttonWrapper.setClickable(true);
        listener = this::onSayHiClick;
        textId = R.string.new_user_recommend_dialog_btn;
      } else if (ResultStatus.isError(userListStateResult)) {
        Toast.makeText(getActivity(), R.string.click_to_refresh, Toast.LENGTH_SHORT).show();
        buttonWrapper.setClickable(true);
        // Retry calls observeViewModel again, which asks the view model for a fresh users LiveData
        // and observes it.
        listener = this::observeViewModel;
        textId = R.string.meet_network_error_retry_btn;
      } else if (ResultStatus.isLoading(userListStateResult)) {
        // setOnClickListener would make the view clickable again, so no listener is set while
        // loading; the previous one stays attached but inactive.
        buttonWrapper.setClickable(false);
        listener = null;
        textId = R.string.loading;
      } else {
        // Any other state leaves the button as it is.
        return;
      }

      // 加载中不替换点击事件，保持不可点击
      if (listener != null) {
        buttonWrapper.setOnClickListener(listener);
      }
      button.setText(textId);
    });
  }

  private void onSayHiClick(View view) {
    // Greetings go out before the dismiss, while users still holds the loaded list.
    sendGreetings(view.getContext());
    Toast.makeText(getActivity(), "Nice to meet you!", Toast.LENGTH_SHORT).show();
    SayHiUtilsKt.reportClick();
    dismissAllowingStateLoss();
  }

  private void onCancelClick(View view) {
    onReset();
    SayHiUtilsKt.reportCancel();
    dismissAllowingStateLoss();
  }

  private void onReset() {

  }

  @Override
  public void onDestroyView() {
    // The pulses repeat without end, so they go with the views they animate.
    wrapperAnimator.cancel();
    buttonAnimator.cancel();
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    // Drops the caller's listener so the destroyed fragment no longer references it.
    dismissListener = null;
    super.onDestroy();
  }

  @Override
  public void onDismiss(@NonNull DialogInterface dialog) {
    // The caller's listener runs first, and it is cleared afterwards so it fires only once.
    if (dismissListener != null) {
      dismissListener.onDismiss();
    }
    for (int i = 0; i < users.size(); i++) {
      RecommendedUser user = users.get(i);
      // Long.parseLong throws NumberFormatException if an id is not a decimal number.
      ImSeduceManager.INSTANCE.record(Long.parseLong(user.userId));
    }
    dismissListener = null;
    super.onDismiss(dialog);
  }

  private void sendGreetings(Context context) {
    // hellos must not be empty, because nextInt(0) throws IllegalArgumentException.
    String[] hellos = context.getResources().getStringArray(R.array.txt_hellos);
    final Random random = new Random();
    for (int i = 0; i < users.size(); i++) {
      RecommendedUser user = users.get(i);
      // A separate random pick is made for each user, so users may get different or identical
      // greetings.
      int randomIndex = random.nextInt(hellos.length);
      // With a RongCloud token the greeting is sent as a RongCloud text message; without one it is
      // handed to ChatManager.saveMessage as a text message instead.
      if (UserSession.hasRongCloudToken()) {
        TextMessage textMessage = TextMessage.obtain(hellos[randomIndex]);
        GreetingSender.sendMessage(user.userId, textMessage, false);
      } else {
        ChatManager.saveMessage(MessageType.TEXT,
            true, user.userId, hellos[randomIndex]);
      }

    }
  }
}
