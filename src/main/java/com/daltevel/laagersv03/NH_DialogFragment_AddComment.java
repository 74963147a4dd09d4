/*
 * Shows a full-screen dialog where the user enters an email, a name and comment text for an
 * article, then posts them to the backend through the host activity's RoboSpice manager.
 * onCreateView reads the article ID, an optional comment ID and an optional request token from the
 * fragment arguments. init runs from onActivityCreated and sets up the buttons, colors and
 * localized texts, then prefills email and name from shared preferences. Pressing OK checks the
 * fields in order, sends the request, saves email and name, and shows a progress dialog.
 * AddCommentRequestListener then dismisses that progress dialog, shows one alert for the outcome,
 * and closes this dialog unless the server returned a nonzero error code.
 */
package com.daltevel.laagersv03;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltevel.laagersv03.Requests.NH_AddCommentRequest;
import com.daltevel.laagersv03.Results.NH_AddCommentResult;
import com.daltevel.laagersv03.settings_utils.NH_BackendSettings;
import com.daltevel.laagersv03.settings_utils.NH_Utils;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class NH_DialogFragment_AddComment extends DialogFragment {

	public static final String TAG = "com.nebelhorn.daltevel.NH_DialogFragment_AddComment";

	/**
	 * Bound in init and read by the validation and by sendComment, so neither can run before
	 * onActivityCreated.
	 */
	private EditText editText_name;
	private EditText editText_email;
	private EditText editText_comment;

	/**
	 * Set by sendComment before any result can arrive, and dismissed by both listener callbacks.
	 */
	private ProgressDialog progressDialog;
	private SpiceManager spiceManager;
	/**
	 * Used as a set of the requests started here, with every value null; because the keys are
	 * weak, an entry drops out once nothing else holds its request.
	 */
	private Map<SpiceRequest<?>, Object> fragmentPendingRequests;

	/**
	 * Points to this fragment so the result listener can dismiss it.
	 */
	private NH_DialogFragment_AddComment myDialog;

	private MainActivity mainAct;
	/**
	 * The single result alert of the current send; null means none has been shown yet, and the
	 * listener checks that before building one.
	 */
	private AlertDialog alertDialog;

	/**
	 * Read from the arguments with an empty-string default, so the emptiness checks in sendComment
	 * never see null.
	 */
	private String articleID;

	/**
	 * When non-empty, it is sent as the _comment_id body parameter.
	 */
	private String commentID;

	/**
	 * When non-empty, it is sent under the REQUEST_TOKEN key.
	 */
	private String requestToken;

	private View commentsView;
	
	@Override
	  public void onAttach(Activity activity) {
	    super.onAttach(activity); 
	    Log.e(getClass().getName(), "NH_DialogFragment_AddComment - onAttach");

		// The host must be a MainActivity.
		this.spiceManager = ((MainActivity) activity).getSpiceManager();
		// Kept for colors, texts and preferences, and as the context for alerts and toasts.
		this.mainAct = (MainActivity) activity;
		this.myDialog = this;

		// A fresh map is made on each attach, so requests from an earlier attach are not tracked
		// here.
		fragmentPendingRequests = new WeakHashMap<SpiceRequest<?>, Object>();
	}
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passes the requests started here to MainActivity.cancelPendingRequests once the form
        // view is gone.
        MainActivity.cancelPendingRequests(fragmentPendingRequests);
    }
	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       
         commentsView = inflater.inflate(R.layout.addcomments, container, false);   
         
         this.articleID = this.getArguments().getString("com.nebelhorn.daltevel.args.comments_article_id", "");
 		 this.commentID = this.getArguments().getString("com.nebelhorn.daltevel.args.comments_id", "");
 		 this.requestToken = this.getArguments().getString("com.nebelhorn.daltevel.args.comments_request_token", "");
         
         
         // The window is changed here because requestFeature must be called before the dialog's
         // content is set, which DialogFragment does after onCreateView returns.
         getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
         getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
         getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
         getDialog().getWindow().setGravity(Gravity.RIGHT | Gravity.TOP);
         
         // The changed size only takes effect once the attributes are written back with
         // setAttributes; together with the gravity and transparent background, the form covers
         // the whole screen.
         WindowManager.LayoutParams param = getDialog().getWindow().getAttributes();
         param.width = ViewGroup.LayoutParams.MATCH_PARENT;
         param.height = ViewGroup.LayoutParams.MATCH_PARENT;
         getDialog().getWindow().setAttributes(param);
         
         return commentsView;
    }
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // init runs here, after onCreateView has stored commentsView, because it finds every view
        // through that field.
        init(savedInstanceState);
    }
	
	private void init(Bundle savedInstanceState) {
		RelativeLayout relativeLayout = (RelativeLayout) commentsView.findViewById(R.id.rl);
		
		TextView textView_cancel = (TextView) commentsView.findViewById(R.id.textView_cancel);
		TextView textView_ok = (TextView) commentsView.findViewById(R.id.textView_ok);
		TextView textView_titel = (TextView) commentsView.findViewById(R.id.textView_titel);
		TextView textView_email = (TextView) commentsView.findViewById(R.id.textView_email);
		TextView textView_name = (TextView) commentsView.findViewById(R.id.textView_name);
		
		ImageButton button_comment_cancel = (ImageButton) commentsView.findViewById(R.id.button_comment_cancel);
		ImageButton button_comment_ok = (ImageButton) commentsView.findViewById(R.id.button_comment_ok);
		
		this.editText_email = (EditText) commentsView.findViewById(R.id.editText_email);
		this.editText_name = (EditText) commentsView.findViewById(R.id.editText_name);
		this.editText_comment = (EditText) commentsView.findViewById(R.id.editText_comment);

		
		// The colors come from MainActivity as strings, and Color.parseColor throws
		// IllegalArgumentException for any string it cannot parse.
		commentsView.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor2()));
		relativeLayout.setBackgroundColor(Color.parseColor(mainAct.getColors().getColorNavbar()));
		textView_cancel.setTextColor(Color.parseColor(mainAct.getColors().getColor1()));
		textView_ok.setTextColor(Color.parseColor(mainAct.getColors().getColor1()));
		textView_titel.setTextColor(Color.parseColor(mainAct.getColors().getColor1()));
		textView_email.setTextColor(Color.parseColor(mainAct.getColors().getColor1()));
		textView_name.setTextColor(Color.parseColor(mainAct.getColors().getColor1()));

		button_comment_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e(getClass().getName(), "-------------------------------------- button_comment_cancel");
				cancelIsClicked();
			}
		});
		
		button_comment_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e(getClass().getName(), "-------------------------------------- button_comment_ok");
				checkEditFieldsAndSend();
			}
		});

		
		// Same preferences file and keys that checkEditFieldsAndSend writes after a valid send, so
		// the last used email and name are prefilled.
		SharedPreferences settings = mainAct.getSharedPreferences("NH_DaltevelPrefs", Context.MODE_PRIVATE);
		String comment_email = settings.getString("comment_email", "");
		String comment_name = settings.getString("comment_name", "");
		editText_email.setText(comment_email);
		editText_name.setText(comment_name);

		textView_cancel.setText(mainAct.getLang().cancel);
		textView_ok.setText(mainAct.getLang().finished);
		textView_titel.setText(mainAct.getLang().comment);
		textView_email.setText(mainAct.getLang().email);
		textView_name.setText(mainAct.getLang().name);
		// The email and name hints show the required text, while the comment hint reuses the title
		// text.
		editText_email.setHint(mainAct.getLang().required);
		editText_name.setHint(mainAct.getLang().required);
		editText_comment.setHint(mainAct.getLang().comment);

	}

	private void cancelIsClicked() {
		// Closes the form without sending or saving anything.
		this.dismiss();

	}

	private void checkEditFieldsAndSend() {

		Log.e(getClass().getName(), "-------------------------------------- " + editText_email.getText());
		Log.e(getClass().getName(), "-------------------------------------- " + editText_name.getText());
		Log.e(getClass().getName(), "-------------------------------------- " + editText_comment.getText());

		// Check if email is correct, then name, then comment
		boolean mailOK = false;
		boolean commentOK = false;
		boolean nameOK = false;
		if (this.checkMail(editText_email.getText().toString())) {
			Log.e(getClass().getName(), "-------------------------------------- mailOK");
			mailOK = true;
		}
		// nameOK can only be true when mailOK is, and commentOK only when nameOK is, so the
		// else-if chain below reports just the first bad field. Example: a valid email, an empty
		// name and a filled comment give mailOK true, nameOK false and commentOK false, and only
		// the enterName alert shows.
		if (mailOK && !editText_name.getText().toString().equals("")) {
			Log.e(getClass().getName(), "-------------------------------------- nameOK");
			nameOK = true;
		}
		if (nameOK && !editText_comment.getText().toString().equals("")) {
			Log.e(getClass().getName(), "-------------------------------------- commentOK");
			commentOK = true;
		}
		
		if (mailOK && nameOK && commentOK) {
			// Name and email are stored even if the request later fails.
			this.sendComment();

			SharedPreferences settings = mainAct.getSharedPreferences("NH_DaltevelPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
	        editor.putString("comment_email", editText_email.getText().toString());
	        editor.putString("comment_name", editText_name.getText().toString());
	        // commit writes the values synchronously on the calling thread.
	        editor.commit();
		} else if (!mailOK) {
			// The alerts use the activity as context and are not cancelable, so only their OK
			// button closes them.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainAct);
			alertDialogBuilder.setTitle(mainAct.getLang().tip);
			alertDialogBuilder
					.setMessage(mainAct.getLang().emailNotCorrect)
					.setCancelable(false)
					.setPositiveButton(mainAct.getLang().ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			AlertDialog emailAlertDialog = alertDialogBuilder.create();
			emailAlertDialog.show();
		} else if (!nameOK) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainAct);
			alertDialogBuilder.setTitle(mainAct.getLang().tip);
			alertDialogBuilder
					.setMessage(mainAct.getLang().enterName)
					.setCancelable(false)
					.setPositiveButton(mainAct.getLang().ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			AlertDialog nameAlertDialog = alertDialogBuilder.create();
			nameAlertDialog.show();
		} else if (!commentOK) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainAct);
			alertDialogBuilder.setTitle(mainAct.getLang().tip);
			alertDialogBuilder
					.setMessage(mainAct.getLang().enterComment)
					.setCancelable(false)
					.setPositiveButton(mainAct.getLang().ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			AlertDialog commentAlertDialog = alertDialogBuilder.create();
			commentAlertDialog.show();
		} 

	}

	/**
	 * Builds a form body from the three fields, a key made per send, and the optional comment ID
	 * and request token, then queues the request and covers the screen with a progress dialog
	 * until the listener runs.
	 */
	private void sendComment() {
		Log.e(getClass().getName(), "-------------------------------------- sendComment articleID : " + articleID);
		Log.e(getClass().getName(), "-------------------------------------- sendComment commentID: " + commentID);

		String name = editText_name.getText().toString();
		String email = editText_email.getText().toString();
		String comment = editText_comment.getText().toString();

		String android_id = Settings.Secure.getString(mainAct.getContentResolver(), Settings.Secure.ANDROID_ID);
		Calendar date = new GregorianCalendar();

		// The key hashes the device's ANDROID_ID joined with the calendar's toString, which
		// includes the current time, so two sends normally get different keys.
		String keyString = NH_Utils.md5("" + android_id + date);

		// set replaces any earlier value for a key, so each parameter appears once in the body.
		MultiValueMap<String, String> bodyParameters = new LinkedMultiValueMap<String, String>();
		bodyParameters.set(NH_BackendSettings.URL_VARIABLE_PREFIX + "_comment", comment);
		bodyParameters.set(NH_BackendSettings.URL_VARIABLE_PREFIX + "_email", email);
		bodyParameters.set(NH_BackendSettings.URL_VARIABLE_PREFIX + "_name", name);
		bodyParameters.set(NH_BackendSettings.URL_VARIABLE_PREFIX + "_key", keyString);
		if (!commentID.equals("")) {
			bodyParameters.set(NH_BackendSettings.URL_VARIABLE_PREFIX + "_comment_id", commentID);
		} 
		
		if (!requestToken.equals("")) {
			bodyParameters.set("REQUEST_TOKEN", requestToken);
		} 

		// Each send shows the alert of its own result.
		alertDialog = null;
		NH_AddCommentRequest addCommentRequest = new NH_AddCommentRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP), articleID, bodyParameters);
		// With getFromCacheAndLoadFromNetworkIfExpired, a result cached under the request's
		// createCacheKey and younger than the ADDCOMMENT duration is returned instead of making a
		// new network call.
		spiceManager.getFromCacheAndLoadFromNetworkIfExpired(addCommentRequest, addCommentRequest.createCacheKey(), NH_BackendSettings.ADDCOMMENT.cacheDuration(),
				new AddCommentRequestListener());

		// Recorded so that onDestroyView can pass it on; the null value is only a placeholder in
		// the set.
		fragmentPendingRequests.put(addCommentRequest, null);

		// Indeterminate, with an empty title and message; the listener dismisses it on both
		// success and failure.
		progressDialog = ProgressDialog.show(mainAct, "", "", true);
	}


	private boolean checkMail(String email) {

		String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

		// The pattern is compiled again on every call.
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		
		return matcher.matches();  
	}

	/**
	 * alertDialog is reset to null by each send, so every result shows its alert once.
	 */
	private final class AddCommentRequestListener implements RequestListener<NH_AddCommentResult> {
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			Log.e(getClass().getName(), "-------------------------------------- onRequestFailure");
			progressDialog.dismiss();

			if (spiceException instanceof NoNetworkException) {
				Toast.makeText(mainAct, mainAct.getLang().error, Toast.LENGTH_SHORT).show();
			} 

			if (alertDialog == null) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainAct);
				alertDialogBuilder.setTitle(mainAct.getLang().tip);
				alertDialogBuilder.setMessage(mainAct.getLang().error).setCancelable(false).setPositiveButton(mainAct.getLang().ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

				alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}

			myDialog.dismiss();
		}

		@Override
		public void onRequestSuccess(NH_AddCommentResult results) {
			progressDialog.dismiss();

			Log.e(getClass().getName(), "-------------------------------------- AddCommentRequestListener result: " + results);
			// The result must have non-null comments, error and status, since the logging already
			// reads through all three.
			Log.e(getClass().getName(), "-------------------------------------- result: " + results.comments.error.error_code);
			Log.e(getClass().getName(), "-------------------------------------- result: " + results.comments.error.error_message);
			Log.e(getClass().getName(), "-------------------------------------- result: " + results.comments.status);

			if (results.comments.error.error_code == 0) {
				if (!results.comments.status.equals("")) {
					if (alertDialog == null) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainAct);
						alertDialogBuilder.setTitle(mainAct.getLang().tip);
						alertDialogBuilder
								.setMessage(results.comments.status)
								.setCancelable(false)
								.setPositiveButton(mainAct.getLang().ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});

						alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}

				} else {
					if (alertDialog == null) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainAct);
						alertDialogBuilder.setTitle(mainAct.getLang().tip);
						alertDialogBuilder.setMessage(mainAct.getLang().toComment).setCancelable(false).setPositiveButton(mainAct.getLang().ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

						alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					} 
				}

				myDialog.dismiss();
			} else {

				if (alertDialog == null) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainAct);
					alertDialogBuilder.setTitle(mainAct.getLang().tip);
					alertDialogBuilder.setMessage(mainAct.getLang().error).setCancelable(false).setPositiveButton(mainAct.getLang().ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

					alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			}
		}

	}

}
