/*
 * Drives a TV remote-control screen: it finds devices on the local network with an SSDP multicast
 * search, lists them, pairs with the one the user taps, then sends key commands to it over HTTP.
 * viewDidLoad holds a multicast lock and starts SendMSearchMessage on a worker thread. That thread
 * fetches each responder's XML description and hands it to the UI thread, where getDetailsFromXML
 * fills modelName, uuid and port and a list row is added. Tapping a row copies that device's
 * uuidMap entry into the upper-case selected-device fields, which every later request URL uses.
 * startPairing then reuses a key saved for the device or asks it to show one, and
 * onBackButtonPressed ends pairing, releases the lock and pops the screen.
 */
package com.dordario.motiontennis;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordario.strings.SharedPreferencesHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class LGRemote extends ViewController {

	/**
	 * Scratch values for the response being handled during the search. The search thread writes
	 * descriptionLocation, ipAddress and description. The UI-thread callback resets modelName,
	 * uuid and port and refills them for each response.
	 */
	private String descriptionLocation = null;
	private String uuid = null;
	private String ipAddress = null;
	private String port = null;
	private String modelName = null;
	private String description = null;

	/**
	 * The device the user picked from the list. Every pairing and command URL is built from
	 * IP_ADDRESS and PORT, and UUID is the key under which the pairing key is stored.
	 */
	private String MODEL_NAME = null;
	private String UUID = null;
	private String IP_ADDRESS = null;
	private String PORT = null;

	/**
	 * Set only after a 200 reply to the pairing hello, and cleared on back so that byebye is sent
	 * at most once per pairing.
	 */
	private boolean isDevicePaired = false;
	/**
	 * Resource ids of the ten digit keys of the pairing keypad, in order 0 to 9.
	 */
	private ArrayList<Integer> keyboardButtonList = new ArrayList<Integer>();

	private RelativeLayout keyRelativeLayout;
	private RelativeLayout buttonsRelativeLayout;
	private RelativeLayout navigateRelativeLayout;
	private RelativeLayout loadingScreenRelativeLayout;
	private LinearLayout listLinearLayout;

	private EditText pairingKey;
	private Button sendButton;

	private ImageButton volumeUp;
	private ImageButton volumeDown;
	private ImageButton channelUp;
	private ImageButton channelDown;
	private ImageButton settings;

	private ImageButton upButton;
	private ImageButton downButton;
	private ImageButton leftButton;
	private ImageButton rightButton;
	private ImageButton okButton;

	/**
	 * Maps a listed model name to a list of ip address, port and uuid, in that order, because the
	 * row click reads indexes 0, 1 and 2. A second device with the same model name replaces the
	 * first one's entry.
	 */
	private Map<String, List<String>> uuidMap;

	private WifiManager.MulticastLock multicastLock;

	/**
	 * Looks up the views and wires every listener but does no network work itself. Each remote
	 * button starts a new thread for its HTTP call, because Android does not allow network access
	 * on the UI thread. ButtonPressEffect is registered on each button for its touch handling.
	 */
	LGRemote(View view, GodController godController) {
		super(view, godController);

		keyboardButtonList.add(R.id.button0);
		keyboardButtonList.add(R.id.button1);
		keyboardButtonList.add(R.id.button2);
		keyboardButtonList.add(R.id.button3);
		keyboardButtonList.add(R.id.button4);
		keyboardButtonList.add(R.id.button5);
		keyboardButtonList.add(R.id.button6);
		keyboardButtonList.add(R.id.button7);
		keyboardButtonList.add(R.id.button8);
		keyboardButtonList.add(R.id.button9);

		keyRelativeLayout = (RelativeLayout) view.findViewById(R.id.keyRelativeLayout);
		buttonsRelativeLayout = (RelativeLayout) view.findViewById(R.id.buttonsRelativeLayout);
		navigateRelativeLayout = (RelativeLayout) view.findViewById(R.id.navigateRelativeLayout);
		loadingScreenRelativeLayout = (RelativeLayout) view.findViewById(R.id.loadingScreenRelativeLayout);
		listLinearLayout = (LinearLayout) view.findViewById(R.id.listLinearLayout);

		pairingKey = (EditText) view.findViewById(R.id.pairingKey);
		pairingKey.setRawInputType(InputType.TYPE_CLASS_TEXT);
		pairingKey.setTextIsSelectable(true);

		sendButton = (Button) view.findViewById(R.id.sendButton);

		volumeUp = (ImageButton) view.findViewById(R.id.volumeUp);
		volumeDown = (ImageButton) view.findViewById(R.id.volumeDown);
		channelUp = (ImageButton) view.findViewById(R.id.channelUp);
		channelDown = (ImageButton) view.findViewById(R.id.channelDown);
		settings = (ImageButton) view.findViewById(R.id.settings);

		upButton = (ImageButton) view.findViewById(R.id.upButton);
		downButton = (ImageButton) view.findViewById(R.id.downButton);
		leftButton = (ImageButton) view.findViewById(R.id.leftButton);
		rightButton = (ImageButton) view.findViewById(R.id.rightButton);
		okButton = (ImageButton) view.findViewById(R.id.okButton);

		uuidMap = new HashMap<String, List<String>>();

		for (int i = 0; i < keyboardButtonList.size(); i++) {
			// The label is read once here, so pressing the key appends whatever text the layout
			// gave that button, for example "7" for button7.
			final String buttonText = ((Button) view.findViewById(keyboardButtonList.get(i))).getText().toString();
			((Button) view.findViewById(keyboardButtonList.get(i))).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					keyboardButtonPressed(buttonText);
				}
			});
		}

		((ImageButton) view.findViewById(R.id.buttonBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backKeyboardButtonPressed();
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the typed text as the hello value; if the device accepts it,
				// requestPairing stores it as this device's key.
				new Thread(new Runnable() {
					public void run() {
						requestPairing(pairingKey.getText().toString());
					}
				}).start();
			}
		});

		volumeUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					public void run() {
						HandleKeyInput(24);
					}
				}).start();
			}
		});
		ButtonPressEffect.registerOnTouchListener(volumeUp);

		volumeDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					public void run() {
						HandleKeyInput(25);
					}
				}).start();
			}
		});
		ButtonPressEffect.registerOnTouchListener(volumeDown);

		channelUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					public void run() {
						HandleKeyInput(27);
					}
				}).start();
			}
		});
		ButtonPressEffect.registerOnTouchListener(channelUp);

		channelDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					public void run() {
						HandleKeyInput(28);
					}
				}).start();
			}
		});
		ButtonPressEffect.registerOnTouchListener(channelDown);

		settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					public void run() {
						// Settings is the only key whose success also changes the screen:
						// HandleKeyInput swaps the button panel for the navigation panel when the
						// value is 22.
						HandleKeyInput(22);
					}
				}).start();
			}
		});
		ButtonPressEffect.registerOnTouchListener(settings);

		upButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					public void run() {
						HandleKeyInput(12);
					}
				}).start();
			}
		});
		ButtonPressEffect.registerOnTouchListener(upButton);

		downButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					public void run() {
						HandleKeyInput(13);
					}
				}).start();
			}
		});
		ButtonPressEffect.registerOnTouchListener(downButton);

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					public void run() {
						HandleKeyInput(14);
					}
				}).start();
			}
		});
		ButtonPressEffect.registerOnTouchListener(leftButton);

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					public void run() {
						HandleKeyInput(15);
					}
				}).start();
			}
		});
		ButtonPressEffect.registerOnTouchListener(rightButton);

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					public void run() {
						HandleKeyInput(20);
					}
				}).start();
			}
		});
		ButtonPressEffect.registerOnTouchListener(okButton);

	}

	@Override
	public void onPause() {
	}

	@Override
	public void viewDidLoad() {

		// A multicast lock lets the Wi-Fi interface pass on multicast packets it would otherwise
		// filter out, which the search replies need. The lock is reference counted, so this
		// acquire is matched by the single release in onBackButtonPressed.
		WifiManager wifi = (WifiManager) ApplicationHooks.getContext().getSystemService(Context.WIFI_SERVICE);

		multicastLock = wifi.createMulticastLock("multicastLock");
		multicastLock.setReferenceCounted(true);
		multicastLock.acquire();

		// The search blocks on socket receives, so it runs off the UI thread.
		new Thread(new Runnable() {
			public void run() {
				SendMSearchMessage();
			}
		}).start();

	}

	@Override
	public void onSecondDisplayConnected() {
	}

	/**
	 * Sends one M-SEARCH for the remote-control service type, then loops on receive until an
	 * IOException ends it. Each new responder address gets one description fetch and one list row.
	 * The blocking HTTP fetch happens here on the worker thread, while XML parsing and view
	 * creation are posted to the UI thread.
	 */
	private void SendMSearchMessage() {
		SSDPSearchMsg searchRemoteControl = new SSDPSearchMsg("ST: urn:schemas-udap:service:netrcu:1");
		try {
			SSDPSocket socket = new SSDPSocket();
			socket.send(searchRemoteControl.toString());
			Set<String> respondedAddresses = new HashSet<String>();
			while (true) {
				DatagramPacket packet = socket.receive();
				ipAddress = packet.getAddress().toString();
				if (ipAddress.startsWith("/")) {
					ipAddress = ipAddress.substring(1);
				}
				Log.d("M-SEARCH", "IP_ADDRESS = " + ipAddress);
				// Set.add returns false for an address already seen, so repeated replies from one
				// device are skipped.
				if (!respondedAddresses.add(ipAddress)) {
					continue;
				}
				String packetText = new String(packet.getData());
				String dataDelims = "[\r\n]";
				// Splits the reply into header lines. The empty strings left between \r and \n do
				// no harm, because only lines starting with location are used.
				String[] dataTokens = packetText.split(dataDelims);
				for (int i = 0; i < dataTokens.length; i++) {
					if (dataTokens[i].toLowerCase().startsWith("location")) {
						descriptionLocation = dataTokens[i].substring(dataTokens[i].indexOf("h"));
					}
				}
				description = getDescription(descriptionLocation);
				// Copied into finals because the next loop pass overwrites ipAddress and
				// description, possibly before the posted runnable has run.
				final String deviceIpAddress = ipAddress;
				final String deviceDescription = description;

				godController.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						// Cleared first, so a failed parse leaves modelName null and the device is
						// not listed, instead of showing the previous device's values.
						modelName = null;
						uuid = null;
						port = null;
						if (deviceDescription != null) {
							getDetailsFromXML(deviceDescription);
						}
						if (modelName == null) {
							return;
						}

						final TextView listTextView = new TextView(ApplicationHooks.getContext());
						listTextView.setText(modelName);
						listTextView.setHeight(godController.getPixelForDp(50));
						listTextView.setGravity(Gravity.CENTER);
						listTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
						listTextView.setTypeface(Typeface.DEFAULT_BOLD);
						listTextView.setPadding(godController.getPixelForDp(20), 0, 0, 0);
						Drawable drawable = ApplicationHooks.getContext().getResources().getDrawable(R.drawable.img_button_green_circular);
						drawable.setBounds(0, 0, godController.getPixelForDp(50), godController.getPixelForDp(50));
						// The negative padding draws the label over the 50dp circle image on its
						// left instead of beside it.
						listTextView.setCompoundDrawablePadding(-godController.getPixelForDp(70));
						listTextView.setCompoundDrawables(drawable, null, null, null);
						listLinearLayout.addView(listTextView);

						List<String> list = new ArrayList<String>();
						list.add(deviceIpAddress);
						list.add(port);
						list.add(uuid);
						uuidMap.put(modelName, list);
						// The loading screen is hidden as soon as the first device is listed.
						loadingScreenRelativeLayout.setVisibility(View.GONE);

						listTextView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The row's text is the model name, which is the uuidMap key for
								// this device's address, port and uuid.
								IP_ADDRESS = uuidMap.get(listTextView.getText()).get(0);
								PORT = uuidMap.get(listTextView.getText()).get(1);
								UUID = uuidMap.get(listTextView.getText()).get(2);
								MODEL_NAME = listTextView.getText().toString();
								Log.d("M-SEARCH", "list : " + uuidMap.get(listTextView.getText()).toString());
								((ScrollView) view.findViewById(R.id.scrollView1)).setVisibility(View.GONE);
								// startPairing starts its own thread, so this click callback does
								// not block on HTTP.
								startPairing();
							}
						});

					}
				});
			}
		} catch (IOException e) {
			Log.d("M-SEARCH", "exception caused : " + e.getMessage());
			// A receive timeout is the search's normal end, once the devices have answered.
			if (!(e instanceof SocketTimeoutException)) {
				godController.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						loadingScreenRelativeLayout.setVisibility(View.GONE);
						Toast.makeText(ApplicationHooks.getContext(), "Unable to search for devices.", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}

	}

	/**
	 * Looks up a pairing key saved under the selected device's UUID. With none saved, it asks the
	 * device to display a key for the user to type. With one saved, it sends that key at once, so
	 * a device paired before needs no typing.
	 */
	private void startPairing() {
		final String storedPairingKey = SharedPreferencesHelper.getString(UUID, null);
		if (storedPairingKey == null) {
			new Thread(new Runnable() {
				public void run() {
					requestPairingKey();
				}
			}).start();
		} else {
			new Thread(new Runnable() {
				public void run() {
					requestPairing(storedPairingKey);
				}
			}).start();
		}
	}

	private void keyboardButtonPressed(String buttonText) {
		// Appends to the field's existing text and moves the cursor to the end, so the next digit
		// follows it.
		pairingKey.setText(pairingKey.getText().append(buttonText));
		pairingKey.setSelection(pairingKey.getText().length());
	}

	private void backKeyboardButtonPressed() {
		// Removes the last character. An empty field is left alone, which keeps subSequence from
		// getting an end of -1.
		if (!pairingKey.getText().toString().isEmpty()) {
			pairingKey.setText(pairingKey.getText().subSequence(0, pairingKey.getText().length() - 1));
			pairingKey.setSelection(pairingKey.getText().length());
		}
	}

	/**
	 * POSTs the showKey request; a 200 reply reveals the keypad panel. Other statuses do nothing.
	 * Any exception brings the device list back with a toast, so the user can pick again.
	 */
	private void requestPairingKey() {

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://" + IP_ADDRESS + ":" + PORT + "/udap/api/pairing");
			Log.d("M-SEARCH", "http String : " + "http://" + IP_ADDRESS + ":" + PORT + "/udap/api/pairing");
			String xml_string_to_send = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
					+ "<envelope><api type=\"pairing\"><name>showKey</name></api></envelope>";
			StringEntity string_entity = new StringEntity(xml_string_to_send, "UTF-8");
			string_entity.setContentType("text/xml");
			httppost.setEntity(string_entity);
			httppost.setHeader("User-Agent", "UDAP/2.0");
			BasicHttpResponse httpResponse = (BasicHttpResponse) httpclient.execute(httppost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				godController.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						pairingKey.requestFocus();
						keyRelativeLayout.setVisibility(View.VISIBLE);
					}
				});

			}

		} catch (Throwable t) {
			Log.d("M-SEARCH", "requestPairingKey HTTP POST ERROR: " + t.getMessage());
			godController.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((ScrollView) view.findViewById(R.id.scrollView1)).setVisibility(View.VISIBLE);
					Toast.makeText(ApplicationHooks.getContext(), "Unable to connect to " + MODEL_NAME, Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	/**
	 * POSTs byebye to the pairing endpoint. Failures are only logged, since this runs while the
	 * screen is being closed.
	 */
	private void endPairing() {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://" + IP_ADDRESS + ":" + PORT + "/udap/api/pairing");
			String xml_string_to_send = "<?xml version=\"1.0\" encoding=\"utf-8\"?><envelope>"
					+ "<api type=\"pairing\"><name>byebye</name><port>6767</port></api></envelope>";
			StringEntity string_entity = new StringEntity(xml_string_to_send, "UTF-8");
			string_entity.setContentType("text/xml");
			httppost.setEntity(string_entity);
			httppost.setHeader("User-Agent", "UDAP/2.0");
			BasicHttpResponse httpResponse = (BasicHttpResponse) httpclient.execute(httppost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				godController.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ApplicationHooks.getContext(), "Pairing ended", Toast.LENGTH_SHORT).show();
					}
				});

			}

		} catch (Throwable t) {
			Log.d("M-SEARCH", "endPairing HTTP POST ERROR: " + t.getMessage());
		}

	}

	/**
	 * POSTs a HandleKeyInput command carrying the given key value to the command endpoint, and
	 * shows the value in a toast on success. The connection manager is shut down in finally, so
	 * each press uses a fresh client.
	 */
	private void HandleKeyInput(final int value) {

		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httppost = new HttpPost("http://" + IP_ADDRESS + ":" + PORT + "/udap/api/command");
			String xml_string_to_send = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + "<envelope><api type=\"command\"><name>HandleKeyInput</name><value>"
					+ value + "</value>" + "<!-- additional parameters are listed if available --></api></envelope>";
			StringEntity string_entity = new StringEntity(xml_string_to_send, "UTF-8");
			string_entity.setContentType("text/xml");
			httppost.setEntity(string_entity);
			httppost.setHeader("User-Agent", "UDAP/2.0");
			BasicHttpResponse httpResponse = (BasicHttpResponse) httpclient.execute(httppost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				godController.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ApplicationHooks.getContext(), "Success : value = " + value, Toast.LENGTH_SHORT).show();
						if (value == 22) {
							buttonsRelativeLayout.setVisibility(View.GONE);
							navigateRelativeLayout.setVisibility(View.VISIBLE);
						}
					}
				});

			}

		} catch (Throwable t) {
			Log.d("M-SEARCH", "HandleKeyInput HTTP POST ERROR: " + t.getMessage());
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

	}

	/**
	 * POSTs hello with the key and the device port. On 200, the key is stored under UUID and the
	 * remote buttons replace the keypad. On 401, the typed key is cleared so the user can retry.
	 * Other statuses do nothing, and exceptions are only logged.
	 */
	private void requestPairing(final String pairingKeyValue) {

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://" + IP_ADDRESS + ":" + PORT + "/udap/api/pairing");
			String xml_string_to_send = "<?xml version=\"1.0\" encoding=\"utf-8\"?><envelope>"
					+ "<api type=\"pairing\"><name>hello</name><value>" + pairingKeyValue + "</value><port>" + PORT
					+ "</port></api></envelope>";
			StringEntity string_entity = new StringEntity(xml_string_to_send, "UTF-8");
			string_entity.setContentType("text/xml");
			httppost.setEntity(string_entity);
			httppost.setHeader("User-Agent", "UDAP/2.0");
			BasicHttpResponse httpResponse = (BasicHttpResponse) httpclient.execute(httppost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				godController.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						isDevicePaired = true;
						keyRelativeLayout.setVisibility(View.GONE);
						SharedPreferencesHelper.setString(UUID, pairingKeyValue);
						Toast.makeText(ApplicationHooks.getContext(), "connected to " + MODEL_NAME, Toast.LENGTH_LONG).show();
						buttonsRelativeLayout.setVisibility(View.VISIBLE);
						((ScrollView) view.findViewById(R.id.scrollView1)).setVisibility(View.GONE);
					}
				});

			} else if (httpResponse.getStatusLine().getStatusCode() == 401) {
				// authorization error
				godController.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						pairingKey.getText().clear();
						Toast.makeText(ApplicationHooks.getContext(), "The pairing key value is not valid.", Toast.LENGTH_SHORT).show();
					}
				});
			}

		} catch (Throwable t) {
			Log.d("M-SEARCH", "requestPairing HTTP POST ERROR: " + t.getMessage());
		}

	}

	/**
	 * GETs the description URL and returns the body as text. It returns null on a non-200 status
	 * or any exception, in which case the caller skips the parse and the device is not listed.
	 */
	private String getDescription(String descriptionLocation) {
		Log.d("M-SEARCH", "descriptionLocation = \"" + descriptionLocation + "\"");
		String description = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(descriptionLocation);
			httpget.setHeader("User-Agent", "UDAP/2.0");
			BasicHttpResponse httpResponse = (BasicHttpResponse) httpclient.execute(httpget);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				Log.d("M-SEARCH", "GOt RESPONSE");
				HttpEntity httpEntity = httpResponse.getEntity();
				description = convertStreamToString(httpEntity.getContent());
			}

		} catch (Throwable t) {
			Log.d("M-SEARCH", "getDescription HTTP POST ERROR: " + t.getMessage());
		}

		Log.d("M-SEARCH", "description = " + description);
		return description;
	}

	/**
	 * Parses the description and sets modelName and uuid from each device element, so with several
	 * device elements the last one wins. If one lacks a modelName or uuid element, item(0) is null
	 * and getCharacterDataFromElement throws; the catch absorbs this, and the port is then not
	 * read either.
	 */
	private void getDetailsFromXML(String xmlString) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xmlString));
			Document doc = db.parse(is);
			NodeList nodes = doc.getElementsByTagName("device");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element element = (Element) nodes.item(i);
				Element modelNameElement = (Element) element.getElementsByTagName("modelName").item(0);
				Log.d("M-SEARCH", "modelName: " + getCharacterDataFromElement(modelNameElement));
				modelName = getCharacterDataFromElement(modelNameElement);
				Element uuidElement = (Element) element.getElementsByTagName("uuid").item(0);
				Log.d("M-SEARCH", "uuid: " + getCharacterDataFromElement(uuidElement));
				uuid = getCharacterDataFromElement(uuidElement);

			}
			// The port is read in a second parse of the same text.
			getPortFromXML(xmlString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the port from the first port element inside each envelope element, so the last
	 * envelope wins. With no envelope element, the port stays null as the caller reset it.
	 */
	private void getPortFromXML(String xmlString) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xmlString));
			Document doc = db.parse(is);
			NodeList nodes = doc.getElementsByTagName("envelope");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element element = (Element) nodes.item(i);
				Element portElement = (Element) element.getElementsByTagName("port").item(0);
				Log.d("M-SEARCH", "port: " + getCharacterDataFromElement(portElement));
				port = getCharacterDataFromElement(portElement);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the text of the element's first child when that child is character data, otherwise
	 * "?". An empty element therefore gives "?", and a null element throws NullPointerException.
	 */
	public static String getCharacterDataFromElement(Element e) {
		Node child = e.getFirstChild();
		String data;
		if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;
			data = cd.getData();
		} else {
			data = "?";
		}
		return data;
	}

	static String convertStreamToString(InputStream is) {
		// The \A delimiter matches only the start of input, so next() returns the whole stream as
		// one token. An empty stream has no token and gives "".
		Scanner scanner = new Scanner(is).useDelimiter("\\A");
		return scanner.hasNext() ? scanner.next() : "";
	}

	/**
	 * GETs the app-to-app run path on the selected device and only logs the outcome; the response
	 * body is not read.
	 */
	private void getAppList() {

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet("http://" + IP_ADDRESS + ":" + PORT + "/udap/api/apptoapp/command/203/run");
			httpget.setHeader("User-Agent", "UDAP/2.0");
			BasicHttpResponse httpResponse = (BasicHttpResponse) httpclient.execute(httpget);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				Log.d("M-SEARCH", "GOT AppList RESPONSE");
			}

		} catch (Throwable t) {
			Log.d("M-SEARCH", "getAppList HTTP POST ERROR: " + t.getMessage());
		}

	}

	/**
	 * endPairing runs on its own thread, while the flag is cleared at once so a second back press
	 * does not send byebye again. The lock is released only if held, because release on an unheld
	 * reference-counted lock throws.
	 */
	@Override
	public void onBackButtonPressed() {
		if (isDevicePaired) {
			new Thread(new Runnable() {
				public void run() {
					endPairing();
				}
			}).start();
			isDevicePaired = false;
		}

		if (multicastLock != null && multicastLock.isHeld()) {
			multicastLock.release();
		}

		godController.popLayoutFromPrimaryScreen(ViewControllers.VC_LG_REMOTE);
	}

}
