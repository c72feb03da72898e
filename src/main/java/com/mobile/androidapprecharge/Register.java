/*
 * Runs the sign-up screen. The user picks a user type and a state from two spinners that are
 * filled from the server, and fills in text fields. A button checks the fields one at a time,
 * stopping at the first bad one. When all pass, it sends the details with ReqMode=0 to ask for an
 * OTP. A successful reply opens an OTP dialog, whose verify button sends the same details again
 * with ReqMode=1 and the OTP. Each server reply is stored in responseMobile and handed to the
 * handler as message 4 (OTP request) or 0 (final registration). The handler reads status and
 * message from the first <data> element of the XML reply.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Register extends AppCompatActivity {
	
	TableLayout teb;
	Button bttnRegister;
	TextView textView;
	EditText etMobile,etEmail,etName,etCity,etPinCode,etAddress;
	LinearLayout llOne,llTwo;
	SharedPreferences SharedPrefs;
	ViewFlipper viewFlipper;
	LinearLayout llTwo1;
	Spinner spUsers,spState;
	
	/**
	 * Shared between the WebService callbacks and the handler. Each callback writes the reply
	 * text, or an exception message, here before posting a message code, and the handler reads it
	 * when that message arrives.
	 */
	String responseMobile ="";
	private CustomTextInputLayout CustomTextInputLayoutMobile;
	private CustomTextInputLayout CustomTextInputLayoutEmail;
	private CustomTextInputLayout CustomTextInputLayoutName;
	private CustomTextInputLayout CustomTextInputLayoutUserType;
	private CustomTextInputLayout CustomTextInputLayoutState;
	private CustomTextInputLayout CustomTextInputLayoutCity;
	private CustomTextInputLayout CustomTextInputLayoutPinCode;
	private CustomTextInputLayout CustomTextInputLayoutAddress;
	
	CustomProgress customProgress;
	ImageView imageUsertypeArrow;
	ImageView imageStateArrow;
	/**
	 * Holds the chosen user type string. It is null while the spinner is on its placeholder at
	 * index 0, so the register button treats null as "not selected".
	 */
	String selectedUserType;
	/**
	 * Holds the id of the chosen state, not its display name. It is null while the placeholder is
	 * selected.
	 */
	String selectedStateId;
	ViewFlipper viewFlipper1;

	ProgressDialog progressDialog;
	/**
	 * Kept as a field so the close, cancel and verify listeners can dismiss it. It is replaced
	 * each time showCustomDialogotp builds a new dialog.
	 */
	AlertDialog otpInputDialog;
	
	/**
	 * Both this span and the privacy span open the same terms-and-privacy activity.
	 */
	ClickableSpan terms = new ClickableSpan() {
		@Override
		public void onClick(View widget) {
			startActivity(new Intent(Register.this,ActivityTermAndPrivacy.class));
			
		}
	};
	
	ClickableSpan privacy = new ClickableSpan() {
		@Override
		public void onClick(View widget) {
			startActivity(new Intent(Register.this,ActivityTermAndPrivacy.class));
			
		}
	};
	
	/**
	 * Turns phrases inside wholeValue into clickable links. The arrays are paired by index, so
	 * clickableSpans[i] covers the first occurrence of clickableValue[i]. For example, with "Terms
	 * of Use" found at index 11, the span covers characters 11 to 23, end excluded. Each phrase
	 * must occur in wholeValue: if it does not, indexOf gives -1, and setSpan rejects a negative
	 * start.
	 */
	public void setClickableString(String wholeValue, TextView textView,String[] clickableValue, ClickableSpan[] clickableSpans) {

		SpannableString spannableString = new SpannableString(wholeValue);
		for (int i = 0; i < clickableValue.length; i++) {

			ClickableSpan clickableSpan = clickableSpans[i];
			String link = clickableValue[i];
			int startIndexOfLink = wholeValue.indexOf(link);
			spannableString.setSpan(clickableSpan, startIndexOfLink,
					startIndexOfLink + link.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// A transparent highlight stops the link from flashing a background colour when tapped.
		// LinkMovementMethod is what lets the spans receive click events at all.
		textView.setHighlightColor(Color.TRANSPARENT);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(spannableString, TextView.BufferType.SPANNABLE);

	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		customProgress = CustomProgress.getInstance();
		
		overridePendingTransition(R.anim.right_move, R.anim.move_left);
		
		CustomTextInputLayoutMobile = findViewById(R.id.CustomTextInputLayout);
		CustomTextInputLayoutEmail = findViewById(R.id.CustomTextInputLayout2);
		CustomTextInputLayoutName = findViewById(R.id.CustomTextInputLayout3);
		
		CustomTextInputLayoutUserType = findViewById(R.id.CustomTextInputLayoutUserType);
		CustomTextInputLayoutState = findViewById(R.id.CustomTextInputLayoutState);
		CustomTextInputLayoutCity = findViewById(R.id.CustomTextInputLayoutCity);
		CustomTextInputLayoutPinCode = findViewById(R.id.CustomTextInputLayoutPinCode);
		CustomTextInputLayoutAddress = findViewById(R.id.CustomTextInputLayoutAddress);
		
		SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		
		TextView tvtandc = findViewById(R.id.tvtandc);
		// The two phrases must appear word for word in the terms_and_policy_register string, or
		// setClickableString cannot place their spans.
		setClickableString(getString(R.string.terms_and_policy_register),tvtandc,new String[] {"Terms of Use","Privacy Policy" }, new ClickableSpan[] { terms, privacy });

		teb = findViewById(R.id.teb);
		bttnRegister = findViewById(R.id.bttnRegister);
		textView = findViewById(R.id.textView);
		
		etMobile = findViewById(R.id.etMobile);
		etEmail = findViewById(R.id.etEmail);
		etName = findViewById(R.id.etName);
		
		etCity = findViewById(R.id.etCity);
		etPinCode = findViewById(R.id.etPinCode);
		etAddress = findViewById(R.id.etAddress);
		
		viewFlipper1 = findViewById(R.id.view_flipper1);
		llTwo1 = findViewById(R.id.ll_view21);
		
		viewFlipper = findViewById(R.id.view_flipper);
		llTwo = findViewById(R.id.ll_view2);
		
		spUsers = findViewById(R.id.spUsers);
		spState = findViewById(R.id.spState);
		
		imageUsertypeArrow = findViewById(R.id.imgErrow);
		imageStateArrow = findViewById(R.id.imgStateArrow);
		
		textView.setText("Welcome to "+ getString(R.string.app_name));
		// Tapping this view closes the screen and plays the same slide animation used on entry.
		teb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

				overridePendingTransition(R.anim.right_move, R.anim.move_left);

			}
		});
		
		etMobile.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the error for any length other than exactly 10. For example, 9 or 11
				// characters show the message, and 10 clears it and hides the error row.
				if(s.length()!=10){
					CustomTextInputLayoutMobile.setEnabled(true);
					CustomTextInputLayoutMobile.setError("Please enter valid mobile number");
				}
				else{
					CustomTextInputLayoutMobile.setError(null);
					CustomTextInputLayoutMobile.setErrorEnabled(false);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// Any edit clears this field's error; the field is checked again only when the register
		// button is pressed. The city, pin code, address and name watchers behave the same way.
		etEmail.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				CustomTextInputLayoutEmail.setError(null);
				CustomTextInputLayoutEmail.setErrorEnabled(false);
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		etName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				CustomTextInputLayoutName.setError(null);
				CustomTextInputLayoutName.setErrorEnabled(false);
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		etCity.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				CustomTextInputLayoutCity.setError(null);
				CustomTextInputLayoutCity.setErrorEnabled(false);
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		etPinCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				CustomTextInputLayoutPinCode.setError(null);
				CustomTextInputLayoutPinCode.setErrorEnabled(false);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		etAddress.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				CustomTextInputLayoutAddress.setError(null);
				CustomTextInputLayoutAddress.setErrorEnabled(false);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		bttnRegister.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+");

				// Re-enables every layout before checking so that setError can show its message.
				// The checks below are nested, so only the first failing field, in the order user
				// type, name, mobile, email, state, city, pin code, address, gets an error per
				// press.
				CustomTextInputLayoutMobile.setEnabled(true);
				CustomTextInputLayoutEmail.setEnabled(true);
			    CustomTextInputLayoutName.setEnabled(true);
			    CustomTextInputLayoutUserType.setEnabled(true);
				CustomTextInputLayoutState.setEnabled(true);
				CustomTextInputLayoutCity.setEnabled(true);
				CustomTextInputLayoutPinCode.setEnabled(true);
				CustomTextInputLayoutAddress.setEnabled(true);


				// The null test comes first, so the list is only read after a real selection has
				// been made. Index 0 of the list is always the "Select Usertype" placeholder.
				if(selectedUserType == null || selectedUserType.equals(userTypeArrayList.get(0))){
					CustomTextInputLayoutUserType.setError("Please select usertype");
				}
				else{
					CustomTextInputLayoutUserType.setErrorEnabled(false);
					if(etName.getText().toString().equals("")){
						CustomTextInputLayoutName.setError("Please enter valid Name");
					}
					else{

						if(etMobile.getText().toString().equals("")){
							CustomTextInputLayoutMobile.setError("Please enter valid mobile number");
						}
						else{
							// Only lengths under 10 are rejected here, so longer input passes this
							// check.
							if(etMobile.getText().toString().length()<10){
								CustomTextInputLayoutMobile.setError("Mobile number must be 10 digit");
							}
							else{
									if(etEmail.getText().toString().equals("")){
										CustomTextInputLayoutEmail.setError("Please enter valid Email ID");
									}
									else{

										if(!EMAIL_ADDRESS_PATTERN.matcher(etEmail.getText().toString().trim()).matches()){

											CustomTextInputLayoutEmail.setError("Please enter valid Email ID");
											CustomTextInputLayoutEmail.setErrorEnabled(true);
										}
										else{
											CustomTextInputLayoutEmail.setErrorEnabled(false);


												// The placeholder state added by parseResultStates
												// has id "0", so that id also counts as "no state
												// chosen".
												if(selectedStateId == null || selectedStateId.equals(stateArrayList.get(0).getId())){
													CustomTextInputLayoutState.setError("Please select state");
												}
												else {
													CustomTextInputLayoutState.setErrorEnabled(false);
													if(etCity.getText().toString().equals("")){
														CustomTextInputLayoutCity.setError("Please enter city name");

													}
													else if(etPinCode.getText().toString().equals("")){
														CustomTextInputLayoutPinCode.setError("Please enter pincode");
													}
													else if(etPinCode.getText().toString().length()<6){
														CustomTextInputLayoutPinCode.setError("Pin code must be 6 digit");
													}
													else if(etAddress.getText().toString().equals("")){
														CustomTextInputLayoutAddress.setError("Please enter address");
													}
													else {
														// All checks passed, so the progress indicator is
														// shown and the OTP request runs on a new thread.
														// Name, city, pin code and address are URL-encoded
														// as UTF-8. Mobile, email, user type and state id
														// are appended as they are, and ReqMode=0 marks this
														// as the OTP request.
														customProgress = CustomProgress.getInstance();
														customProgress.showProgress(Register.this, getString(R.string.app_name), false);
														new Thread(new Runnable() {

															@Override
															public void run() {

																try {
																	requestOtp(clsVariables.DomailUrl(getApplicationContext()) + "register.aspx?Mobile="
																			+ etMobile.getText().toString() + "&android=1&Email=" + etEmail.getText().toString()
																			+ "&Name=" + URLEncoder.encode(etName.getText().toString(), "UTF-8")
																			+ "&Usertype=" + selectedUserType
																			+ "&State=" + selectedStateId
																			+ "&City=" + URLEncoder.encode(etCity.getText().toString().trim(), "UTF-8")
																			+ "&PinCode=" + URLEncoder.encode(etPinCode.getText().toString().trim(), "UTF-8")
																			+ "&Address=" + URLEncoder.encode(etAddress.getText().toString().trim(), "UTF-8")
																			+ "&ReqMode=0");
																} catch (Exception ex) {
																	ex.printStackTrace();
																}
															}
														}).start();
													}
												}
											}
										}
									}
								}
							}
						}

				}
		});

		// Each flipper moves to its next child once, at creation, with its own in and out
		// animations.
		viewFlipper.setInAnimation(Register.this, R.anim.move);
		viewFlipper.setOutAnimation(Register.this, R.anim.move1);
		viewFlipper.showNext();
		
		viewFlipper1.setInAnimation(Register.this, R.anim.in_from_right);
		viewFlipper1.setOutAnimation(Register.this, R.anim.out_to_left);
		viewFlipper1.showNext();

		// Starts the async load of user types. The adapter is only attached when the reply is
		// parsed, so the spinner stays empty until then.
		getUserType();

		imageUsertypeArrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				spUsers.performClick();
			}
		});

		spUsers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// indexOf returns the first list entry equal to the selected string. Only the
				// placeholder, or an entry equal to it, maps to 0 and clears the selection. Any
				// other position stores that entry's string; for example, position 2 stores
				// userTypeArrayList.get(2).
				if(userTypeArrayList.indexOf(userTypeArrayList.get(position)) != 0){
					selectedUserType = userTypeArrayList.get(position);
					CustomTextInputLayoutUserType.setErrorEnabled(false);
				}else{
					selectedUserType = null;
				}

			}


			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		getStates();
		imageStateArrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				spState.performClick();
			}
		});

		spState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Same rule as the user-type spinner. Position 0 clears selectedStateId, and any
				// other item stores its id rather than its name.
				if(stateArrayList.indexOf(stateArrayList.get(position)) != 0){
					selectedStateId = stateArrayList.get(position).getId();
					CustomTextInputLayoutState.setErrorEnabled(false);
				}else{
					selectedStateId = null;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	// 0: response to the final registration request (with OTP), 4: response to the OTP request
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what) 
			{
				// Parses the final registration reply. Only the first <data> element is read, and
				// a reply with none shows nothing beyond hiding the progress indicator.
				case 0:

					customProgress.hideProgress();

					try{
						DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						Document doc = db.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));

						doc.getDocumentElement().normalize();

						NodeList listOfPersons = doc.getElementsByTagName("data");
						int totalPersons = listOfPersons.getLength();
						if (totalPersons > 0) {

							Node firstPersonNode = listOfPersons.item(0);
							Element firstPersonElement = (Element)firstPersonNode;

							String strstatus = getValue("status", firstPersonElement);

							String strmessage = getValue("message", firstPersonElement);


							if (strstatus.equals("Success")) {

								Toast.makeText(Register.this, strmessage, Toast.LENGTH_LONG).show();

								// Clearing etMobile fires its watcher, which sets an error because
								// length 0 is not 10. The setErrorEnabled(false) calls below must
								// come after the clearing so that this error is hidden again.
								etEmail.setText("");
								etMobile.setText("");
								etName.setText("");
								etCity.setText("");
								etPinCode.setText("");
								etAddress.setText("");

								CustomTextInputLayoutMobile.setErrorEnabled(false);
								CustomTextInputLayoutEmail.setErrorEnabled(false);
								CustomTextInputLayoutName.setErrorEnabled(false);
								CustomTextInputLayoutAddress.setErrorEnabled(false);
								CustomTextInputLayoutCity.setErrorEnabled(false);
								CustomTextInputLayoutState.setErrorEnabled(false);
								CustomTextInputLayoutPinCode.setErrorEnabled(false);
								CustomTextInputLayoutUserType.setErrorEnabled(false);

								// Both spinners go back to their placeholder at index 0, ready for
								// a new registration.
								spUsers.setSelection(0);
								spState.setSelection(0);

							} else {
								showCustomDialog(strmessage);
							}
						}
					}
					catch(Exception ex){
						// Reached when the reply is not parseable XML, for example when
						// responseMobile holds an exception message, or when a status or message
						// tag is missing. The exception text is shown in the dialog.
						showCustomDialog(ex.getMessage());
					}

					break;
				case 1:
					progressDialog.dismiss();
					break;
				// Shows responseMobile as HTML inside a WebView placed in an alert dialog with a
				// single OK button.
				case 2:
					progressDialog.dismiss();
					
					WebView webView = new WebView(Register.this);
					webView.loadData(responseMobile, "text/html", "utf-8");
					AlertDialog alertDialog2 = new AlertDialog.Builder(Register.this).create();
					alertDialog2.setTitle(R.string.app_name);
					alertDialog2.setView(webView);
					alertDialog2.setIcon(R.drawable.ic_menu_gallery);
					alertDialog2.setButton("OK",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					alertDialog2.show();
					break;
				case 3:
					progressDialog.dismiss();
					break;
				// Handles the OTP-request reply. "Success" opens the OTP entry dialog, and any
				// other status shows the server's message.
				case 4:
					customProgress.hideProgress();
					try{
						DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						Document doc = db.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));

						doc.getDocumentElement().normalize();

						NodeList listOfPersons = doc.getElementsByTagName("data");
						int totalPersons = listOfPersons.getLength();
						if (totalPersons > 0) {

							Node firstPersonNode = listOfPersons.item(0);
							Element firstPersonElement = (Element)firstPersonNode;

							String strstatus = getValue("status", firstPersonElement);

							String strmessage = getValue("message", firstPersonElement);


							if (strstatus.equals("Success")) {

								showCustomDialogotp();

							} else {
								showCustomDialog(strmessage);
							}
						}
					}
					catch(Exception ex){
						showCustomDialog(ex.getMessage());
					}
					break;
			}
		}
	};
	/**
	 * Returns true without adding items, so no menu entries are shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 int id = item.getItemId();
		 
		 switch (id) {
		
		// The toolbar's up button closes the screen, like the back arrow view.
		case android.R.id.home:
			finish();
			return true;
			

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sends the first, OTP-requesting call. The reply is stored in responseMobile before message 4
	 * is sent, so the handler always parses the reply that triggered it. If creating or starting
	 * the request throws, the exception text is stored instead. The handler then fails to parse it
	 * as XML and shows the error through its catch block.
	 */
	private void requestOtp(String myurl) {
		try {
			new WebService(this, myurl,
					new OnTaskDoneListener() {

						public void onError() {
							customProgress.hideProgress();
							Toast.makeText(Register.this, "Error", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onTaskDone(String responseData) {

							responseMobile = responseData;
							handler.sendEmptyMessage(4);

						}

					}).execute();
		} catch (Exception ex) {
			responseMobile = ex.getMessage();
			handler.sendEmptyMessage(4);

		}
	}
	/**
	 * Same flow as requestOtp, but posts message 0, so the reply is handled as the final
	 * registration result.
	 */
	private void registerWithOtp(String myurl) {
		try {
			new WebService(this, myurl,
					new OnTaskDoneListener() {

						public void onError() {
							customProgress.hideProgress();
							Toast.makeText(Register.this, "Error", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onTaskDone(String responseData) {

							responseMobile = responseData;
							handler.sendEmptyMessage(0);

						}

					}).execute();
		} catch (Exception ex) {
			responseMobile = ex.getMessage();
			handler.sendEmptyMessage(0);

		}
	}
	/**
	 * Reads the text of the first child node of the first element named tag. It returns "" when
	 * that element has no children. If the tag is absent, item(0) is null and the call throws; the
	 * handler's catch blocks turn that into an error dialog.
	 */
	private static String getValue(String tag, Element element) {
	    NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
	    Node node = nodes.item(0);
	    String value = "";
	    if(node != null)
			value = nodes.item(0).getNodeValue();

	    return value;
	}
	
	/**
	 * Inflates my_dialog with the content view as the parent, so its layout parameters apply
	 * without attaching it to that parent. The OK button dismisses the dialog.
	 */
	private void showCustomDialog(String messagetxt) {
		  ViewGroup viewGroup = findViewById(android.R.id.content);
		 
		  View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
		 
		  TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
		  tvDialogText.setText(messagetxt);
		  
		  Button buttonOk = dialogView.findViewById(R.id.buttonOk);
		 
		 
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  builder.setView(dialogView);
		  final AlertDialog alertDialog = builder.create();
		 
		  alertDialog.show();

		  buttonOk.setOnClickListener(new OnClickListener() {
		   @Override
		   public void onClick(View view) {
		     alertDialog.dismiss();
		   }
		  });
		 }

	/**
	 * Null until parseResultUserType runs. After that, index 0 is always the placeholder and the
	 * server's types follow in reply order.
	 */
	ArrayList<String> userTypeArrayList;
	ArrayAdapter<String> usertypeAdapter;

	/**
	 * Fetches the user-type list from gettypelist.aspx with ReqMode=0. getStates uses the same
	 * endpoint with ReqMode=1.
	 */
	private void getUserType(){
		try{
			String FEED_URL= clsVariables.DomailUrl(getApplicationContext()) + "gettypelist.aspx?ReqMode=0";
			System.out.println(FEED_URL);

			new WebService(this, FEED_URL, new OnTaskDoneListener() {

				@Override
				public void onTaskDone(String responseData) {
					System.out.println(responseData);
					parseResultUserType(responseData);

				}

				@Override
				public void onError() {
					Toast.makeText(Register.this,
							"Error", Toast.LENGTH_SHORT).show();
					customProgress.hideProgress();
				}
			}).execute();
		}
		catch(Exception ex){
			customProgress.hideProgress();
			Toast.makeText(this, "Could not found usertype", Toast.LENGTH_SHORT).show();
			ex.printStackTrace();
		}

	}


	/**
	 * Rebuilds the list on each call. Every <Recharge> element adds the text of its first <User>
	 * child, or null if that child is missing. The adapter is attached only if at least one
	 * <Recharge> exists, so an empty reply leaves the spinner without entries. A parse error is
	 * only printed, and the spinner is left unfilled.
	 */
	private void parseResultUserType(String result) {
		userTypeArrayList = new ArrayList<String>();
		userTypeArrayList.add("Select Usertype");
		try {

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new InputSource(new ByteArrayInputStream(
					result.getBytes())));
			doc.getDocumentElement().normalize();

			NodeList listOfRecharges = doc.getElementsByTagName("Recharge");

			int totalRecharge = listOfRecharges.getLength();
			if (totalRecharge > 0) {
				for (int s = 0; s < listOfRecharges.getLength(); s++) {

					Node firstChargeNode = listOfRecharges.item(s);
					if (firstChargeNode.getNodeType() == Node.ELEMENT_NODE) {

						Element firstPersonElement = (Element) firstChargeNode;

						String usertype = getUserTypeValue("User", firstPersonElement);
						userTypeArrayList.add(usertype);
					}

				}

				usertypeAdapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, userTypeArrayList);
				usertypeAdapter.setDropDownViewResource(R.layout.simple_spinner_item_black
				);
				spUsers.setAdapter(usertypeAdapter);
			}

		} catch (Exception ex) {
			System.out.println("usertype error " + ex.getMessage());
			ex.printStackTrace();
		}

	}

	/**
	 * Unlike getValue, a missing tag gives null instead of an exception. getTextContent also joins
	 * all nested text, not only the first child's.
	 */
	private String getUserTypeValue(String tag, Element element) {
		NodeList nodes = element.getElementsByTagName(tag);
		if (nodes != null && nodes.getLength() > 0) {
			return nodes.item(0).getTextContent();
		} else
			return null;
	}

	ArrayList<StateItem> stateArrayList;
	ArrayAdapter<StateItem> stateAdapter;

	/**
	 * Loads the state list in the same way getUserType loads user types. The reply goes to
	 * parseResultStates.
	 */
	private void getStates(){
		try{
			String FEED_URL= clsVariables.DomailUrl(getApplicationContext()) + "gettypelist.aspx?ReqMode=1";
			System.out.println(FEED_URL);

			new WebService(this, FEED_URL, new OnTaskDoneListener() {

				@Override
				public void onTaskDone(String responseData) {
					System.out.println(responseData);
					parseResultStates(responseData);

				}

				@Override
				public void onError() {
					Toast.makeText(Register.this,
							"Error", Toast.LENGTH_SHORT).show();
					customProgress.hideProgress();
				}
			}).execute();
		}
		catch(Exception ex){
			customProgress.hideProgress();
			Toast.makeText(this, "Could not found usertype", Toast.LENGTH_SHORT).show();
			ex.printStackTrace();
		}

	}

	/**
	 * Starts with a placeholder whose id is "0", which the register check treats as unselected.
	 * Each <Recharge> adds a StateItem built from its State and StateId texts. For example,
	 * <State>X</State><StateId>5</StateId> gives an item whose selection sets selectedStateId to
	 * "5".
	 */
	private void parseResultStates(String result) {
		stateArrayList = new ArrayList<StateItem>();
		stateArrayList.add(new StateItem("Select State", "0"));
		try {

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new InputSource(new ByteArrayInputStream(
					result.getBytes())));
			doc.getDocumentElement().normalize();

			NodeList listOfRecharges = doc.getElementsByTagName("Recharge");

			int totalRecharge = listOfRecharges.getLength();
			if (totalRecharge > 0) {
				for (int s = 0; s < listOfRecharges.getLength(); s++) {

					Node firstChargeNode = listOfRecharges.item(s);
					if (firstChargeNode.getNodeType() == Node.ELEMENT_NODE) {

						Element firstPersonElement = (Element) firstChargeNode;

						String stateVal = getStateValue("State", firstPersonElement);
						String stateId = getStateValue("StateId", firstPersonElement);

						stateArrayList.add(new StateItem(stateVal, stateId));
					}

				}

				stateAdapter = new ArrayAdapter<StateItem>(this,
						android.R.layout.simple_spinner_item, stateArrayList);
				// The drop-down list uses the platform's standard row layout, while the closed
				// spinner uses simple_spinner_item.
				stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spState.setAdapter(stateAdapter);
			}

		} catch (Exception ex) {
			System.out.println("state error " + ex.getMessage());
			ex.printStackTrace();
		}

	}

	/**
	 * Returns the full text of the first matching descendant, or null when the State or StateId
	 * tag is missing. That null is then stored in the StateItem.
	 */
	private String getStateValue(String tag, Element element) {
		NodeList nodes = element.getElementsByTagName(tag);
		if (nodes != null && nodes.getLength() > 0) {
			return nodes.item(0).getTextContent();
		} else
			return null;
	}

	/**
	 * Builds and shows the OTP dialog each time the OTP request succeeds, storing it in
	 * otpInputDialog.
	 */
	private void showCustomDialogotp() {
		ViewGroup viewGroup = findViewById(android.R.id.content);
		Rect displayRectangle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_header_otp, viewGroup, false);
		final TextInputEditText etOtp = dialogView.findViewById(R.id.otp);
		Button cancel = dialogView.findViewById(R.id.cancel);
		Button verify = dialogView.findViewById(R.id.verify);

		ImageView imgClose = dialogView.findViewById(R.id.imgClose);
		// Closing through the icon only dismisses the dialog. The user must press Register again
		// to get a new OTP.
		imgClose.setOnClickListener(v -> {
			otpInputDialog.dismiss();
		});

		etOtp.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NewDialog);

		// With cancelable off, back and outside taps do not close the dialog. Only the close icon,
		// cancel or a successful verify does.
		builder.setCancelable(false);

		builder.setView(dialogView);
		otpInputDialog = builder.create();

		otpInputDialog.show();
		// Rejects an empty OTP, then any shorter than 6 characters. Otherwise it shows progress,
		// closes the dialog and resends the details with ReqMode=1 and the OTP. The field values
		// are read again at this point, so any edits made after the first request are what get
		// sent. This URL repeats the one built by the register button apart from its tail, so the
		// two must be changed together.
		verify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(etOtp.getText().toString().equals("")){
					etOtp.requestFocus();
					etOtp.setError("Enter Valid PIN");
				}else if(etOtp.getText().toString().length()<6){
					etOtp.requestFocus();
					etOtp.setError("PIN must be 6 digit");
				}else {
					customProgress.showProgress(Register.this, getString(R.string.app_name), false);
					try {
						otpInputDialog.dismiss();
						registerWithOtp(clsVariables.DomailUrl(getApplicationContext()) + "register.aspx?Mobile="
								+ etMobile.getText().toString() + "&android=1&Email=" + etEmail.getText().toString()
								+ "&Name=" + URLEncoder.encode(etName.getText().toString(), "UTF-8")
								+ "&Usertype=" + selectedUserType
								+ "&State=" + selectedStateId
								+ "&City=" + URLEncoder.encode(etCity.getText().toString().trim(),"UTF-8")
								+ "&PinCode=" + URLEncoder.encode(etPinCode.getText().toString().trim(),"UTF-8")
								+ "&Address=" + URLEncoder.encode(etAddress.getText().toString().trim(),"UTF-8")
								+ "&ReqMode=1&OTP=" + etOtp.getText().toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		// Dismisses without sending anything. The form keeps its values for another try.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				otpInputDialog.dismiss();

			}
		});
	}

}
