/*
 * Shows sponsor logos grouped under headings, fetched once from a server and kept in a local
 * table. On creation checkUpdate reads the SHDPFSPONSORS preference: when it is 1 the screen is
 * built straight from the table, otherwise GetSponsors posts a request in the background, stores
 * each returned sponsor, sets the flag and then builds the screen. setUpUi adds a heading TextView
 * and a row of logos per heading to one container, giving each logo an id of 1000000 plus its
 * index in hyperlinks so onClick can open the matching link. A logo loaded from the network is
 * written to external storage and its row updated with the file path. The refresh item clears the
 * screen and fetches again; the database opened in checkUpdate stays open until onDestroy.
 */
package com.velrarex.technex.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.velrarex.technex.R;
import com.velrarex.technex.constants.Constants;
import com.velrarex.technex.constants.DbConstants;
import com.velrarex.technex.db.DatabaseHelper;
import com.velrarex.technex.db.DbMethods;
import com.velrarex.technex.utils.ServiceHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SponsorsFragment extends Fragment implements Constants,
        DbConstants, View.OnClickListener {
    /**
     * Shown by onPreExecute and dismissed when the task ends or is cancelled while running.
     */
    ProgressDialog pDialog;
    /**
     * Container receiving every heading and logo view built by setUpUi.
     */
    LinearLayout llsponsor;
    /**
     * An AsyncTask runs only once, so refresh replaces this with a new instance before executing
     * again.
     */
    GetSponsors getSponsors;
    /**
     * Written by doInBackground and read by onPostExecute; null means the request gave nothing.
     */
    String jsonStr;
    /**
     * setUpUi indexes headings up to 30 here and logos, counted across all headings, up to 70 in
     * imgView.
     */
    TextView[] titleView = new TextView[30];
    ImageView[] imgView = new ImageView[70];
    View hr[] = new View[70];
    SharedPreferences.Editor editor;
    /**
     * Opened in checkUpdate and used by both the fetch and the screen build until onDestroy closes
     * it.
     */
    private SQLiteDatabase db;
    SharedPreferences myprefs;
    /**
     * 1 means a previous fetch stored every sponsor; any other value, including the default 0,
     * triggers a fetch.
     */
    int deviceStatus;
    /**
     * Side of each square logo in pixels, set in onCreateView.
     */
    int width;
    Typeface font;
    /**
     * Index i holds the link of the logo whose view id is 1000000 + i.
     */
    ArrayList<String> hyperlinks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sponsors, container,
                false);
        setHasOptionsMenu(true);
        hyperlinks = new ArrayList<String>();

        llsponsor = (LinearLayout) view.findViewById(R.id.llsponsors);

        getSponsors = new GetSponsors();
        final float scale = getActivity().getResources()
                .getDisplayMetrics().density;
        // convert the DP into pixel
        width = (int) (190 * scale + 0.5f);

        font = Typeface.createFromAsset(getActivity().getAssets(),
                ROBOTO_FONT);
        /** Create project directory */
        DbMethods.makeDirectorySponsor(getActivity());
        // Runs last because setUpUi and the task rely on getSponsors, width, font and hyperlinks
        // set above.
        checkUpdate();
        return view;
    }

    /**
     * Chooses between fetching and building from the stored table, opening the database that both
     * paths use.
     */
    private void checkUpdate() {
        myprefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        deviceStatus = myprefs.getInt("SHDPFSPONSORS", 0);

        DatabaseHelper mHelper = new DatabaseHelper(getActivity());
        db = mHelper.getWritableDatabase();

        if (deviceStatus != 1) {
            getSponsors.execute();
        } else {
            try {
                // A failure while building is printed and leaves whatever was added so far in the
                // container.
                setUpUi(db);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling keeps onPostExecute from building views after the user leaves; onCancelled
        // runs instead.
        if (!getSponsors.isCancelled())
            getSponsors.cancel(true);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // A close failure is ignored.
            db.close();
        } catch (Exception e) {
        }
        if (!getSponsors.isCancelled())
            getSponsors.cancel(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_refresh, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.refresh:
                // The old views and links are dropped so setUpUi does not add duplicates. A
                // finished task is replaced and rerun; any other is cancelled first.
                llsponsor.removeAllViews();
                hyperlinks.clear();
                if (getSponsors.getStatus() == AsyncTask.Status.FINISHED) {
                    getSponsors = new GetSponsors();
                    getSponsors.execute();
                } else {
                    getSponsors.cancel(true);
                    if (getSponsors.isCancelled()) {
                        getSponsors = new GetSponsors();
                        getSponsors.execute();
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onClick(View v) {
        // Reverses the id offset: a view id of 1000003 gives index 3 and hyperlinks.get(3); only a
        // link that DbMethods.isURL accepts is opened.
        int id = (v.getId() - 1000000);
        String link = hyperlinks.get(id);
        if (DbMethods.isURL(link)) {
            Intent sponsorLink = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(sponsorLink);
        }

    }

    /**
     * Makes the request in doInBackground, then parses, stores and builds the screen in
     * onPostExecute on the main thread.
     */
    public class GetSponsors extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait for Sponsors...");
            // Not cancelable, so only the task's own callbacks dismiss it.
            pDialog.setCancelable(false);
            pDialog.setIcon(R.drawable.ic_launcher);
            pDialog.show();

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Closes the dialog when the task is stopped mid-run, since onPostExecute will not run
            // to dismiss it.
            if (getStatus() == AsyncTask.Status.RUNNING && pDialog.isShowing())
                pDialog.dismiss();
        }

        @Override
        protected Void doInBackground(Void... qtype) {

            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("passkey", "YOUR_PASSKEY"));

            // The response body is kept in jsonStr for onPostExecute.
            jsonStr = sh.makeServiceCall("http://festival.example/android/sponsor/",
                    ServiceHandler.POST, parameters);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (pDialog.isShowing())
                pDialog.dismiss();
            if (jsonStr != null) {
                // The table is prepared before any row is inserted.
                DbMethods.CreateTableSponsors(db);
                // Expects a JSON array of objects, each with a heading and a sponsors array of
                // objects holding image and hyperlink. One map is reused: each sponsor's three
                // puts overwrite the previous values before InsertSponsors.
                LinkedHashMap<String, String> mapSponsor = new LinkedHashMap<String, String>();
                mapSponsor.clear();
                try {
                    JSONArray jsonArr = new JSONArray(jsonStr);
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject curritem = jsonArr.getJSONObject(i);
                        String heading = curritem.getString("heading");
                        JSONArray sponsers = curritem
                                .getJSONArray("sponsors");
                        for (int j = 0; j < sponsers.length(); j++) {
                            JSONObject sponserObj = sponsers.getJSONObject(j);
                            String image = sponserObj.getString("image");
                            String hyperlink = sponserObj
                                    .getString("hyperlink");
                            mapSponsor.put("heading", heading);
                            mapSponsor.put("image", image);
                            mapSponsor.put("hyperlink", hyperlink);
                            DbMethods.InsertSponsors(db, mapSponsor);
                        }
                    }

                    // Set only after every row is inserted; a parse failure clears it below, so
                    // the next visit fetches again.
                    editor = myprefs.edit();
                    editor.putInt("SHDPFSPONSORS", 1);
                    editor.commit();

                    // The screen is built from the table, not from the JSON, so both paths in
                    // checkUpdate draw it the same way.
                    setUpUi(db);

                } catch (Exception e) {
                    e.printStackTrace();
                    myprefs.edit().putInt("SHDPFSPONSORS", 0).commit();
                    // A parse or insert failure leaves the screen unbuilt and shows the error
                    // message.
                    Toast.makeText(getActivity(), getString(R.string.error),
                            Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(getActivity(), getString(R.string.error),
                        Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Collects the distinct headings in first-seen order, then for each heading adds its title and
     * queries its sponsors, adding one clickable logo per row.
     */
    public void setUpUi(SQLiteDatabase db) {
        Cursor curs = DbMethods.querySponsors(db);
        ArrayList<String> titles = new ArrayList<String>();
        hyperlinks.clear();
        if (curs.moveToFirst()) {
            do {
                if (!titles.contains(curs.getString(curs
                        .getColumnIndex("colHeading")))) {
                    titles.add(curs.getString(curs
                            .getColumnIndex("colHeading")));

                }
            } while (curs.moveToNext());
        }
        // Counts logos across all headings, giving each a unique index into imgView and hyperlinks
        // and a unique view id.
        int count = 0;
        for (int i = 0; i < titles.size(); i++) {
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
            // Square width-by-width size; one params object is shared by every logo under this
            // heading.
            TableRow.LayoutParams imglayoutParams = new TableRow.LayoutParams(
                    width, width, 1.0f);
            layoutParams.setMargins(10, 10, 10, 10);
            imglayoutParams.setMargins(10, 5, 10, 5);

            titleView[i] = new TextView(getActivity());
            titleView[i].setTextSize(25);
            titleView[i].setGravity(Gravity.CENTER);
            titleView[i].setTypeface(font);
            titleView[i].setText(titles.get(i));
            titleView[i].setTextColor(Color.parseColor("#FFFF4444"));
            titleView[i].setLayoutParams(layoutParams);

            llsponsor.addView(titleView[i]);
            // Closes the previous cursor, first the all-sponsors query and later the prior
            // heading's, before it is reassigned.
            curs.close();
            curs = DbMethods.querySponsorsByTitle(db, titles.get(i));
            if (curs.moveToFirst()) {
                do {
                    final String image = curs.getString(curs
                            .getColumnIndex("colImage"));
                    final String hyperlink = curs.getString(curs
                            .getColumnIndex("colHyperlink"));
                    final int imgid = curs.getInt(curs
                            .getColumnIndex("_id"));
                    // Added in the same order as count, so hyperlinks.get(id - 1000000) in onClick
                    // finds this link.
                    hyperlinks.add(hyperlink);
                    imgView[count] = new ImageView(getActivity());
                    imgView[count].setLayoutParams(imglayoutParams);
                    imgView[count].setId(1000000 + count);
                    // A final copy for the callback, since count keeps changing in the loop.
                    final int constcounter = count;
                    /***
                     * Load downloaded imaged from SDCard or cached from Picasso
                     */
                    if (DbMethods.isURL(image)) {
                        Picasso.with(getActivity()).load(image)
                                .placeholder(R.drawable.bell)
                                .error(R.drawable.oops)
                                .into(imgView[count], new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        // The user may have left the screen before the picture came.
                                        if (!isAdded())
                                            return;
                                        // Target file is the external storage directory plus the
                                        // sponsor_path string plus the logo index and ".png".
                                        String extr = Environment
                                                .getExternalStorageDirectory()
                                                .toString();
                                        String pathCheck = extr
                                                + getString(R.string.sponsor_path);
                                        String fname = constcounter + ".png";
                                        pathCheck = pathCheck + fname;
                                        // drawable iv from imageView
                                        BitmapDrawable bitmapDrawable = (BitmapDrawable) imgView[constcounter]
                                                .getDrawable();
                                        // Bitmap of image downloaded
                                        Bitmap bitmap = bitmapDrawable
                                                .getBitmap();
                                        File imagePath = new File(pathCheck);

                                        // An existing file is deleted first, then the new picture
                                        // is written.
                                        if (!imagePath.exists() || imagePath.delete()) {
                                            try {
                                                FileOutputStream fos = new FileOutputStream(
                                                        imagePath);
                                                // Writing the bitmap to the
                                                // output stream
                                                bitmap.compress(
                                                        Bitmap.CompressFormat.JPEG,
                                                        50, fos);
                                                fos.flush();
                                                fos.close();
                                                // The row's image link becomes the file path, so
                                                // later builds get the saved path for this sponsor.
                                                DbMethods.updateImageLinkSponsor(
                                                        db,
                                                        "tblSponsors", imgid,
                                                        pathCheck);
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                    } else {
                        System.out.println("Image link" + image);
                        // Loads a stored file path; a missing file shows the error drawable.
                        Picasso.with(getActivity()).load(new File(image))
                                .placeholder(R.drawable.bell)
                                .error(R.drawable.oops).into(imgView[count]);
                    }

                    imgView[count].setOnClickListener(this);
                    llsponsor.addView(imgView[count]);

                    count++;
                } while (curs.moveToNext());
            }
        }
        // Closes the last heading's cursor, or the all-sponsors cursor when there were no
        // headings.
        curs.close();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
