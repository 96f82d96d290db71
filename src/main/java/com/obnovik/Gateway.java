/*
 * Posts a form to a backend address taken from a system property, with the action code deciding
 * which fields go in the body, then turns the JSON reply into toasts or a name list. Control runs
 * onPreExecute (shows a progress dialog), then doInBackground (HTTP POST on a worker thread, raw
 * body kept in responseString), then onPostExecute (dismisses the dialog and branches on "state").
 * For state 3 it stores the returned IDs in shared preferences and asks the Facebook Graph "/fql"
 * endpoint for matching names. It saves those names too and shows them in a dialog whose items
 * open each profile. The dialog and responseString fields are handed between these callbacks, so
 * they rely on AsyncTask's call order.
 */
package com.obnovik;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gateway extends AsyncTask<Void, Void, Boolean> {
	/**
	 * Created in onPreExecute and dismissed in both branches of onPostExecute.
	 */
	private ProgressDialog dialog;
	private String token = null;
	private String user = null;
	private String leda = null;
	/**
	 * Parsed once in the constructor; it picks the form fields in doInBackground and is also sent
	 * back as the "action" field.
	 */
	private int action = 0;
	private Context context;
	/**
	 * Set only when the HTTP call returns a body; onPostExecute reads it only when doInBackground
	 * returned true.
	 */
	protected String responseString = null;
	/**
	 * Filled by the FQL callback with one name per returned row, in row order; dialog item i opens
	 * ledanIDs[i], so the link is by position in the two arrays.
	 */
	ArrayList<String> idToNamesHolderList = new ArrayList<String>();
 
	/**
	 * Integer.parseInt throws NumberFormatException unless action is a decimal integer, e.g. "2"
	 * gives 2; leda stays null here, and only action 1 sends it.
	 */
	Gateway(Context context,String token,String user, String action) {
		this.context = context;
		this.token = token;
		this.user = user;
		this.action = Integer.parseInt(action);
	}
	
	Gateway(Context context,String token,String user, String leda, String action) {
		this.context = context;
		this.token = token;
		this.user = user;
		this.leda = leda;
		this.action = Integer.parseInt(action);
	}
	
	/**
	 * Writes the array as size plus one key per element, e.g. name "ledanIDs" with {"11","22"}
	 * gives ledanIDs_size=2, ledanIDs_0="11", ledanIDs_1="22". Keys at or past the new size are
	 * left untouched, so readers should go by _size. Returns commit's result.
	 */
	public boolean saveArray(String[] array, String arrayName, Context mContext) {  
	    SharedPreferences prefs = mContext.getSharedPreferences("preferencename", Context.MODE_PRIVATE);  
	    SharedPreferences.Editor editor = prefs.edit();  
	    editor.putInt(arrayName +"_size", array.length);  
	        for(int i=0;i<array.length;i++)  
	        editor.putString(arrayName + "_" + i, array[i]);  
	    return editor.commit();  
	}
	
	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground starts.
		dialog = new ProgressDialog(context);
		dialog.setMessage(context.getText(R.string.loading));
		dialog.show();
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		
		// A new client per task; the finally block shuts its connection manager down whether or
		// not the request succeeds.
		HttpClient http = new DefaultHttpClient();
		try {
			// The system property "obnovik.backend" overrides the built-in default address.
			HttpPost post = new HttpPost (System.getProperty("obnovik.backend",
								"https://app-backend.example/model/obnovik.php"));
			post.setHeader("User-Agent", "obnovik");
			
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			
			// Any unlisted code sends the request with no form body.
			switch (action) {
			//Request de guardar seleccion
			case 1:
				data.add(new BasicNameValuePair("token", token));
				data.add(new BasicNameValuePair("user", user));
				data.add(new BasicNameValuePair("leda", leda));
				data.add(new BasicNameValuePair("action", Integer.toString(action)));
				post.setEntity(new UrlEncodedFormEntity(data));
				break;
			//Request de update de datos del usuario, o de quien lo eligio.
			case 2:
			case 3:
				data.add(new BasicNameValuePair("token", token));
				data.add(new BasicNameValuePair("user", user));
				data.add(new BasicNameValuePair("action", Integer.toString(action)));
				post.setEntity(new UrlEncodedFormEntity(data));
				break;
			}
			
			HttpResponse response = http.execute(post);
			// BasicResponseHandler throws HttpResponseException, a ClientProtocolException, for
			// status 300 or above, so non-success replies fall into the catch and the task returns
			// false.
			responseString = (new BasicResponseHandler()).handleResponse(response);
			return true;
			
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} finally {
			http.getConnectionManager().shutdown();
		}
		// Reached only after one of the caught exceptions.
		return false;
	}
	
	@Override
	protected void onPostExecute(final Boolean success) {
		if (success) {
			dialog.dismiss();
			try {
				JSONObject jObject = new JSONObject(responseString);
				// "state" arrives as a string and is parsed to an int; a state with no matching
				// case shows nothing.
				int state = Integer.parseInt(jObject.getString("state"));
				
				switch(state) {
				//Server recibio datos ilogicos.
				case 0:
					// An error code outside the listed cases shows no toast.
					int error = Integer.parseInt(jObject.getString("error"));
					switch(error) {
					//case 2 indica que no esta autorizado a manejar este facebook.
					case 2:
						Toast.makeText(context, "Error: No esta autorizado a manejar este facebook!",
								Toast.LENGTH_LONG).show();
						break;
					//case 1 indica que no se mandaron todas las variables.
					case 1:
						Toast.makeText(context, "Error: Falto ingresar variables.",
								Toast.LENGTH_LONG).show();
						break;
					//case 3 indica que los datos ingresados estan corruptos.
					case 3:
						Toast.makeText(context, "Error: Los datos ingresados estan corruptos.",
								Toast.LENGTH_LONG).show();
						break;
					//case 4 indica que alguna ID de facebook no es valida.
					case 4:
						Toast.makeText(context, "Error: Los IDs de facebook seleccionados no son validos.",
								Toast.LENGTH_LONG).show();
						break;
					//case 5 indica que hubo un error updateando la DB.
					case 5:
						Toast.makeText(context, "Error: Hubo un error updateando la base de datos.",
								Toast.LENGTH_LONG).show();
						break;
					//case 6 indica problemas con la DB en accion "crear".
					case 6:
						Toast.makeText(context, "Error: Problemas con la base de datos en accion \"crear\".",
								Toast.LENGTH_LONG).show();
						break;
					//case 7 indica mala var "action".
					case 7:
						Toast.makeText(context, "Error: La variable \"action\" fue modificada.",
								Toast.LENGTH_LONG).show();
						break;
					case 8:
						Toast.makeText(context, "Error: Nunca deberias haber visto esto, sos hacker?",
								Toast.LENGTH_LONG).show();
						break;
					//case 9 indica que hay que ingresar desde Obnovik.
					case 9:
						Toast.makeText(context, "Error: Debes ingresar desde Obnovik.",
								Toast.LENGTH_LONG).show();
						break;
					}
					break;
				//Server guardo la seleccion.
				case 1:
					Toast.makeText(context, "Tu seleccion ha sido guardada correctamente!",
							Toast.LENGTH_LONG).show();
					break;
				//Server armo y update datos en DB.
				case 2:
					Toast.makeText(context, "Tus datos fueron actualizados correctamente!",
							Toast.LENGTH_LONG).show();
					break;
				//Server retorna las IDs de ledan.
				case 3:
					// split(",") on an empty string yields one empty element, so ledanIDs[0] is ""
					// when no IDs came back; "11,22" gives {"11","22"}.
					final String[] ledanIDs = jObject.getString("ledanIDs").split(",");
					if (ledanIDs[0].equals("")) {
						Toast.makeText(context, "Nadie te eligio todavia, intenta mas tarde.",
								Toast.LENGTH_LONG).show();
						// The empty result is still saved, as size 1 with one empty entry.
						saveArray(ledanIDs,"ledanIDs",context);
					} else {
						saveArray(ledanIDs,"ledanIDs",context);
						//Consulta FQL de los nombres de las IDs.
						String fqlQuery = "SELECT name FROM user WHERE uid IN (" + jObject.getString("ledanIDs") + ")";
						Bundle paramsFB = new Bundle(); 
						paramsFB.putString("q", fqlQuery);
						// The FQL request runs under whatever Facebook session is currently
						// active.
						final Session session = Session.getActiveSession();
						Request request = new Request(session, "/fql", paramsFB, HttpMethod.GET, new Request.Callback() {
							@Override
							public void onCompleted(Response response) {
								try {
									GraphObject graphObject = response.getGraphObject();
									// The FQL reply holds its rows in the "data" array, each with
									// a "name" field.
									JSONArray array = graphObject.getInnerJSONObject().getJSONArray("data");
									JSONObject j = null;
									for (int i =0; i < array.length(); i++) {
										j = array.getJSONObject(i);
										idToNamesHolderList.add(j.getString("name"));
									}
									final AlertDialog.Builder builder = new AlertDialog.Builder(context);
									builder.setTitle("Le gustaste a...");
									// SETEO BOTON CERRAR
									builder.setNegativeButton("Cerrar",
											new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int id) {
											dialog.cancel();
										}
										});
									Log.d("list",idToNamesHolderList.get(0));
									String[] ledanNames = idToNamesHolderList.toArray(
														new String[idToNamesHolderList.size()]);
									//Guardo la ledanNames para saber la position.
									saveArray(ledanNames,"ledanNames",context);
									builder.setItems(ledanNames, 
										new DialogInterface.OnClickListener() 
										{
										public void onClick(DialogInterface dialog, int item)
										{
											try {
												// getPackageInfo throws NameNotFoundException when
												// the Facebook app isn't installed, which switches
												// to the web profile address below.
												context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
												Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + ledanIDs[item]));
												context.startActivity(intent);
											} catch (PackageManager.NameNotFoundException e) {
												Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + ledanIDs[item]));
												context.startActivity(intent);
											}
						
										}});
									//Creo el AlertDialog
									builder.create();
									// show() builds the dialog itself; the create() result above
									// is not kept.
									builder.show();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						//ARRANCO EL FQL REQUEST
						Request.executeBatchAsync(request);
					}
					break;
				case 4:
					Toast.makeText(context, "Nadie te da todavia, intenta mas tarde.",
							Toast.LENGTH_LONG).show();
					break;
				}
			} catch (JSONException e) {
				Toast.makeText(context, "Hubo un problema tecnico, intenta en unos minutos.",
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		//Si el request fallo, no se pudo conectar con el server.
		} else {
			// Also dismissed on failure so the progress dialog never stays on screen.
			dialog.dismiss();
			Toast.makeText(context, "Error: No se puedo conectar con el server.",
					Toast.LENGTH_LONG).show();
		}
	}
}
