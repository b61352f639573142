/*
 * Reads the names in one folder into fileList, shows them on a white list with thin dividers, and
 * on a tap builds a view intent for the chosen file. The folder's File and fileList are filled
 * during onCreate and read again on each click, where the tapped position indexes fileList
 * directly because the adapter shows that same list. The MIME type comes from substrings of the
 * file name, and a missing viewer ends in a toast.
 */
package com.belremex.utils;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.belremex.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the files saved for one camera (the "uuid" extra) in the Belremex folder on external storage and
 * opens the chosen one with a matching viewer.
 */
public class DownloadedFileListActivity extends ListActivity {
  /**
   * Names in the order listFiles() returned them, which java.io.File does not promise to be
   * sorted; positions in the list view match indexes here.
   */
  ArrayList<String> fileList = new ArrayList<String>();
  /**
   * Folder being listed; onListItemClick resolves the tapped name against it.
   */
  File file;

  @Override
  protected void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    initActionBar();
    getFileList();
  }

  private void getFileList() {
    String path = Environment.getExternalStorageDirectory().toString();
    // If the intent has no "uuid" extra, getStringExtra gives null and the folder name becomes the
    // text "null".
    file = new File(path + "/Belremex/" + getIntent().getStringExtra("uuid"));

    File list[] = file.listFiles();

    // listFiles() returns null when the folder does not exist yet
    if (list != null) {
      for (int i = 0; i < list.length; i++) {
        fileList.add(list[i].getName());
      }
    }

    // An empty folder and a missing one both leave the list empty.
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_custom, fileList);
    setListAdapter(adapter);

    ListView listView = getListView();
    listView.setBackgroundColor(Color.parseColor("#FFFFFF"));
    listView.setDivider(getResources().getDrawable(R.drawable.devider_list));
    listView.setDividerHeight(2);

    Log.d("System out", "getFileList: "+fileList.size());
  }

  @SuppressWarnings("deprecation")
  private void initActionBar() {
    getActionBar().setDisplayShowHomeEnabled(true);
    getActionBar().setDisplayHomeAsUpEnabled(true);
    getActionBar().setHomeButtonEnabled(true);
    getActionBar().setDisplayShowTitleEnabled(true);
    getActionBar().setTitle(getResources().getString(
      R.string.setting_downloaded_videos));
    getActionBar().setIcon(R.drawable.camera_small);
    getActionBar()
      .setBackgroundDrawable(
        new ColorDrawable(Color.parseColor("#04A0E5")));
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);
    String selectedFileName = fileList.get(position);
    Log.d("System out", "onListItemClick: "+selectedFileName);
    // A file Uri below API 24; from API 24 a content Uri from the app's FileProvider, which the
    // viewer may read through the grant below.
    File selectedFile = new File(file, selectedFileName);
    Uri selectedUri = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(selectedFile)
      : FileProvider.getUriForFile(this, "com.belremex.fileprovider", selectedFile);
    Log.d("System out", "onListItemClick: URI:::" + selectedUri.toString());

    // A name without a dot makes lastIndexOf return -1, so the whole name is taken.
    String fileExtension = selectedFileName.substring(
      selectedFileName.lastIndexOf(".") + 1);

    Intent fileIntent = new Intent(Intent.ACTION_VIEW);
    fileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

    // Tests are substring matches in this order and the first hit wins: "a.docx" stops at the
    // ".doc" test, and "clip.pdf.mp4" opens as a PDF because ".pdf" is checked before the video
    // names.
    if (selectedFileName.contains(".doc")
      || selectedFileName.contains(".docx")) {
      // Word document
      fileIntent.setDataAndType(selectedUri, "application/msword");
    } else if (selectedFileName.contains(".pdf")) {
      // PDF file
      fileIntent.setDataAndType(selectedUri, "application/pdf");
    } else if (selectedFileName.contains(".ppt")
      || selectedFileName.contains(".pptx")) {
      // Powerpoint file
      fileIntent.setDataAndType(selectedUri, "application/vnd.ms-powerpoint");
    } else if (selectedFileName.contains(".xls")
      || selectedFileName.contains(".xlsx")) {
      // Excel file
      fileIntent.setDataAndType(selectedUri, "application/vnd.ms-excel");
    } else if (selectedFileName.contains(".zip")
      || selectedFileName.contains(".rar")) {
      // Archive file
      fileIntent.setDataAndType(selectedUri, "application/x-wav");
    } else if (selectedFileName.contains(".rtf")) {
      // RTF file
      fileIntent.setDataAndType(selectedUri, "application/rtf");
    } else if (selectedFileName.contains(".wav")
      || selectedFileName.contains(".mp3")) {
      // Audio file
      fileIntent.setDataAndType(selectedUri, "audio/x-wav");
    } else if (selectedFileName.contains(".gif")) {
      // GIF file
      fileIntent.setDataAndType(selectedUri, "image/gif");
    } else if (selectedFileName.contains(".jpg")
      || selectedFileName.contains(".jpeg")
      || selectedFileName.contains(".png")) {
      // Image file
      fileIntent.setDataAndType(selectedUri, "image/jpeg");
    } else if (selectedFileName.contains(".txt")
      || selectedFileName.contains(".log")) {
      // Text file
      fileIntent.setDataAndType(selectedUri, "text/plain");
    } else if (selectedFileName.contains(".3gp")
      || selectedFileName.contains(".mpg")
      || selectedFileName.contains(".mpeg")
      || selectedFileName.contains(".mpe")
      || selectedFileName.contains(".mp4")
      || selectedFileName.contains(".avi")) {
      // Video files
      fileIntent.setDataAndType(selectedUri, "video/mp4");
    } else {
      // Names matching none of the tests are offered to any app that accepts a view of that Uri.
      fileIntent.setDataAndType(selectedUri, "*/*");
    }

    // fileExtension is only logged; the type choice above does not use it.
    Log.d("System out", "fileExtension: "+fileExtension);

    try {
      // ActivityNotFoundException means no installed app handles this intent and type; the user
      // gets a toast instead of a crash.
      startActivity(fileIntent);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(DownloadedFileListActivity.this,
        "Please install an Application.", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;

      default:
        break;
    }
    // Home finishes the activity; every item, home included, is still passed on to the superclass.
    return super.onOptionsItemSelected(item);
  }
}
