/*
 * Sends a forgotten-password request for the typed email and reports the server's answer. The send
 * button's listener builds a ForgetPassRequest, calls the forgotPassword endpoint on an IO thread
 * and handles the reply on the main thread. The loading indicator switched on at click is switched
 * off again in both onError and onNext. A 200 reply opens a full-screen success popup whose button
 * leads back to login, a 401 also returns to login, and any other code or a failed call shows a
 * warning dialog.
 */
package altarix.com.cosmo.user.view;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import altarix.com.cosmo.R;
import altarix.com.cosmo.base.BaseActivity;
import altarix.com.cosmo.base.BaseFragment;
import altarix.com.cosmo.model.request.ForgetPassRequest;
import altarix.com.cosmo.model.response.CosmoResponse;
import altarix.com.cosmo.network.CosmoServices;
import altarix.com.cosmo.network.ServiceFactory;
import altarix.com.cosmo.utils.AppConfig;
import altarix.com.cosmo.utils.WriteLog;
import altarix.com.cosmo.view.CosmoButton;
import altarix.com.cosmo.view.CosmoEditText;

public class ForgetPasswordFragment extends BaseFragment {
	public static final String TAG = "ForgetPasswordFragment";
	private ImageView ivBack;

	private CosmoButton btnSend;
	private CosmoEditText txtEmail;

	@Override
	protected int getLayoutResourceId() {
		return R.layout.forget_password_fragment;
	}

	@Override
	protected void onSetBodyView(View view, ViewGroup container, Bundle savedInstanceState) {


		btnSend = (CosmoButton)view.findViewById(R.id.btnSend);

		txtEmail = (CosmoEditText) view.findViewById(R.id.txtEmail);

		ivBack = (ImageView) view.findViewById(R.id.ivBack);

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The back arrow goes through the activity's own back handling, so it behaves
				// exactly like the system back key.
				getActivity().onBackPressed();
			}
		});

		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The loading indicator is shown only while the fragment is attached to its
				// activity; the request below is sent either way.
				if (getActivity() != null && ForgetPasswordFragment.this != null && ForgetPasswordFragment.this.isAdded()) {
					setLoading(true);
				}

				ForgetPassRequest forgetPassRequest = new ForgetPassRequest();
				// The email is sent exactly as typed, an empty string included; only the server's
				// reply code decides whether it was accepted.
				forgetPassRequest.setEmail(txtEmail.getText().toString());

				// A fresh service is built on each click against the endpoint AppConfig returns at
				// that moment. subscribeOn runs the network call on the IO scheduler, and
				// observeOn delivers the callbacks on the main thread so they may touch views.
				ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
						.forgotPassword(forgetPassRequest)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Observer<CosmoResponse>() {
							@Override
							public void onCompleted() {

							}

							@Override
							public void onError(Throwable e) {


								// A network or parsing failure arrives here instead of onNext.
								// Loading is cleared and the exception text is shown only while
								// the fragment is attached, because getActivity and getResources
								// need a host.
								if (getActivity() != null && ForgetPasswordFragment.this != null && ForgetPasswordFragment.this.isAdded()) {
									setLoading(false);
									((BaseActivity) getActivity()).warning(
											getResources().getString(R.string.alert),
											e.toString(),
											getResources().getString(R.string.ok),
											getResources().getString(R.string.no),
											false, false, null);
								}


							}

							@Override
							public void onNext(CosmoResponse signUpResponse) {

								WriteLog.e("check", signUpResponse.getMsg());

								// The reply can arrive after the user has left this screen; then
								// nothing here may use the host activity or resources.
								if (getActivity() == null || ForgetPasswordFragment.this == null || !ForgetPasswordFragment.this.isAdded())
									return;
								setLoading(false);

								// Code 200 is success. Code 401 sends the user back to login
								// through returnLogin. Any other code, for example 500, shows the
								// server's message in a warning dialog.
								if (signUpResponse.getCode() != 200) {

									if(signUpResponse.getCode() == 401){
										((BaseActivity) getActivity()).returnLogin();
									}else {

										((BaseActivity) getActivity()).warning(
												getResources().getString(R.string.alert),
												signUpResponse.getMsg(),
												getResources().getString(R.string.ok),
												getResources().getString(R.string.no),
												false, false, null);
									}
								}
								else {
									popupAlert(signUpResponse.getMsg());
								}

							}
						});


			}
		});


	}

	/**
	 * Shows content in a full-screen focusable PopupWindow inflated from dialog_success and
	 * anchored to its own view at the centre. Its txtAgree label dismisses the popup first and
	 * then calls returnLogin, so accepting the success message moves the user on to login.
	 */
	private void popupAlert(String content){

		View popUpView = getLayoutInflater().inflate(R.layout.dialog_success, null);

		// Full width and height with focusable set to true, so the popup covers the fragment and
		// takes touches and keys before anything beneath it.
		final PopupWindow window = new PopupWindow(popUpView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
		window.setAnimationStyle(android.R.style.Animation_Dialog);
		window.showAtLocation(popUpView, Gravity.CENTER, 0, 0);
		TextView textView = (TextView)popUpView.findViewById(R.id.txtAgree);
		TextView txtContent = (TextView)popUpView.findViewById(R.id.txtContent);


		txtContent.setText(content);

		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				window.dismiss();
				((BaseActivity) getActivity()).returnLogin();
			}
		});

	}



	@Override
	public String getTagName() {
		return TAG;
	}
}
