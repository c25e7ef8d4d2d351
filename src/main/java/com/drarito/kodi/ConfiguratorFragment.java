/*
 * Shows a two-column grid of eight tool cards and turns a tap into one of eight actions on the
 * org.xbmc.kodi package's files, settings and process. onCreateView wires the grid to MenuAdapter
 * over the shared menuItems list, which buildMenu fills from onViewCreated. It sets up the banner
 * and interstitial ads only when the "ads" preference is on. A tap goes through onItemClick, which
 * stores the position in pendingOption and shows a loaded interstitial first; the ad's close
 * handler then runs runMenuAction with that stored position, and with no ad the action runs at
 * once. Most actions are gated by MyApplication.canRunActions() and ask for confirmation in a
 * dialog.
 */
package com.drarito.kodi;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.util.ArrayList;

public class ConfiguratorFragment extends Fragment implements MenuAdapter.MenuClickListener {
  /**
   * Mirrors the last value passed to setUserVisibleHint.
   */
  boolean userVisible;
  /**
   * Shared with MenuAdapter by reference: buildMenu fills this same list object after the adapter
   * has been built, so the list must be cleared and refilled, never replaced, or the adapter keeps
   * showing the old one.
   */
  ArrayList<MenuItem2> menuItems = new ArrayList<>();
  MenuAdapter menuAdapter;
  AdView adView;
  InterstitialAd interstitialAd;
  /**
   * Position of the tap waiting behind an interstitial: onItemClick sets it before showing the ad,
   * and the ad listener reads it on close. It is -1 when the action ran directly.
   */
  int pendingOption;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_configurator_menu, container, false);
    RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
    // Two columns, so the eight cards sit in four rows.
    recyclerView.setLayoutManager(new GridLayoutManager(getContext(),2));
    adView = (AdView)rootView.findViewById(R.id.adView);

    menuAdapter = new MenuAdapter(getActivity(),menuItems,this);
    recyclerView.setAdapter(menuAdapter);

    // Created whether or not ads are on, so onItemClick can always call isLoaded(). It only gets a
    // listener and a load in the ads branch below.
    interstitialAd = new InterstitialAd(getContext());
    interstitialAd.setAdUnitId(getString(R.string.interestial_ad_unit_id));

    final RelativeLayout message = (RelativeLayout)rootView.findViewById(R.id.activate_message);
    final Button button = (Button)rootView.findViewById(R.id.activate);
    button.setFocusable(true);
    button.setFocusableInTouchMode(true);
    // Focusable in touch mode and given focus, so the activate button holds focus when the view
    // opens.
    button.requestFocus();

    if(MyApplication.isActivated()){
      message.setVisibility(View.GONE);
    } else
      message.setVisibility(View.GONE);

    // The cast requires the host activity to be MainActivity; under any other host a tap throws
    // ClassCastException.
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ((MainActivity) getActivity()).showActivation();
      }
    });

    // With the "ads" preference off, the banner is hidden and the interstitial gets neither a
    // listener nor a load, so it never reports loaded and every tap takes the direct path in
    // onItemClick.
    if(!Prefs.getBoolean(getContext(), "ads")){
      adView.setVisibility(View.GONE);
    }else {
      AdRequest adRequest = new AdRequest.Builder().build();
      adView.loadAd(adRequest);
      // The listener is attached before the first load, so the first ad shown already reports its
      // close.
      interstitialAd.setAdListener(new AdListener() {
        @Override
        public void onAdClosed() {
          // reload the interstitial and run the menu action that was waiting for it
          loadAd();
          MyApplication.setResumed();
          runMenuAction(pendingOption);
        }
      });

      // First interstitial request; later requests are made from onAdClosed.
      loadAd();
    }

    recyclerView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the grid still scrolls and the cards
        // still receive clicks.
        return false;
      }
    });

    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The menu is filled after the view exists; buildMenu starts from an empty list, so a
    // recreated view shows each item once.
    buildMenu();
  }

  /**
   * Requests a fresh interstitial. It is called at setup and again after each close, so the next
   * tap can find a loaded ad.
   */
  private void loadAd(){
    AdRequest adRequest = new AdRequest.Builder().build();
    interstitialAd.loadAd(adRequest);
  }

  /**
   * Index in this list is the position that runMenuAction switches on: 0 reset, 1 cache, 2 backup,
   * 3 restore, 4 buffering, 5 auto boot, 6 open and 7 force close. Any reordering or insertion
   * here must be matched in that switch. For positions 3, 4 and 5 the pro flag only picks a
   * different title string.
   */
  void buildMenu(){
      menuItems.clear();
      // Every item carries an Intent for MainActivity, but runMenuAction acts on the position
      // alone.
      Intent intent = new Intent(getActivity(),MainActivity.class);
      menuItems.add(new MenuItem2(R.drawable.k, "#2196F3", getString(R.string.factory_reset_ko), intent));
      menuItems.add(new MenuItem2(R.drawable.database, "#F44336", getString(R.string.clear_cache), new Intent(getActivity(),MainActivity.class)));
      menuItems.add(new MenuItem2(R.drawable.backup, "#009688", getString(R.string.backup_ko), new Intent(getActivity(),MainActivity.class)));
      if(MyApplication.isPro)
        menuItems.add(new MenuItem2(R.drawable.restore, "#FF5722", getString(R.string.restore_ko), new Intent(getActivity(),MainActivity.class)));
      else
        menuItems.add(new MenuItem2(R.drawable.restore, "#FF5722", getString(R.string.restore_ko_pro), new Intent(getActivity(),MainActivity.class)));
      if(MyApplication.isPro)
        menuItems.add(new MenuItem2(R.drawable.loading, "#9C27B0", getString(R.string.buffering_fix), new Intent(getActivity(),MainActivity.class)));
      else
        menuItems.add(new MenuItem2(R.drawable.loading, "#9C27B0", getString(R.string.buffering_fix_ko), new Intent(getActivity(),MainActivity.class)));
      if(MyApplication.isPro)
        menuItems.add(new MenuItem2(R.drawable.automatic, "#00BCD4", getString(R.string.auto_boot), new Intent(getActivity(),MainActivity.class)));
      else
        menuItems.add(new MenuItem2(R.drawable.automatic, "#00BCD4", getString(R.string.auto_boot_pro), new Intent(getActivity(),MainActivity.class)));
      menuItems.add(new MenuItem2(R.drawable.open_kodi, "#4CAF50", getString(R.string.open_ko), new Intent(getActivity(),MainActivity.class)));
      menuItems.add(new MenuItem2(R.drawable.delete, "#795548", getString(R.string.force_close_ko), new Intent(getActivity(),MainActivity.class)));

  }

  @Override
  public void onItemClick(int position, Intent intent) {
    // Example: a tap at position 4 with ads on and an interstitial loaded stores 4 and shows the
    // ad; the buffering choice appears only after the ad closes. If no ad is loaded, the field is
    // reset to -1 and case 4 runs now.
    pendingOption=position;
    if(interstitialAd.isLoaded() && Prefs.getBoolean(getContext(),"ads")){
      interstitialAd.show();
    }
    else{
      pendingOption=-1;
      runMenuAction(position);
    }
  }

  /**
   * A position with no matching case, such as -1, does nothing. Where canRunActions() returns
   * false, the tap is dropped without any message.
   */
  void runMenuAction(int postion){
    switch (postion){
      case 0:
        if(MyApplication.canRunActions()){
         new MaterialDialog.Builder(getActivity()).title(getString(R.string.reset_kodi)).content(R.string.content_kodi_reset).positiveText(R.string.yes).negativeText(R.string.no)
                  .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                      // The recursive delete runs on a plain background thread to keep it off the
                      // UI thread. Its result goes only to the log, and the user gets no message.
                      new Thread() {
                        public void run() {
                          // Deletes the whole data folder of the org.xbmc.kodi package under
                          // external storage, not just its cache.
                          File filename = new File(Environment.getExternalStorageDirectory() + "/android/data/org.xbmc.kodi/");
                          if (filename.exists()) {
                            boolean deleted = Prefs.deleteRecursive(filename);
                            Log.d("File", "Path " + filename.getPath() + " Deleted " + deleted);
                          }
                        }
                      }.start();
                    }
                  })
                  .show();
        }
        break;
        case 1:
          if(MyApplication.canRunActions()){
            new MaterialDialog.Builder(getActivity()).title(getString(R.string.clear_cache)).content(R.string.content_kodi).positiveText(R.string.yes).negativeText(R.string.no)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                      @Override
                      public void onClick(MaterialDialog dialog, DialogAction which) {
                          new Thread() {
                            public void run() {
                              // Only the temp folder inside the package's data tree is deleted; a
                              // missing folder is just logged.
                              File filename = new File(Environment.getExternalStorageDirectory() + "/android/data/org.xbmc.kodi/files/.kodi/temp/");
                              if (filename.exists()) {
                                boolean deleted = Prefs.deleteRecursive(filename);
                                Log.d("File", "Path " + filename.getPath() + " Deleted " + deleted);
                              }
                              else{
                                Log.e("File Not exist","true");
                              }
                            }
                          }.start();
                      }
                    })
                    .show();
          }
        break;
        case 2:
          // Unlike the other cases, this dialog opens before the canRunActions() check. The check
          // happens on confirm, so a blocked user sees the dialog but nothing runs.
          new MaterialDialog.Builder(getActivity()).title(R.string.backup_ko).content(R.string.backup_ko_content_text).positiveText(R.string.yes).negativeText(R.string.no)
                  .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                      if(MyApplication.canRunActions()){
                      BackupTask backupTask = new BackupTask();
                      backupTask.startBackup(Constants.kodiDataPath,Constants.pluginPath,getActivity());
                        }
                    }
                  })
                  .show();
        break;
        case  3:
          // Without ads and without pro, the pro prompt replaces restore; with ads on, the action
          // is reached even without pro. The same test guards cases 4 and 5.
          if (!Prefs.getBoolean(getContext(), "ads") && !MyApplication.isPro){
            showProDialog();
          } else {
            if(MyApplication.canRunActions()){
           new MaterialDialog.Builder(getActivity()).title(getString(R.string.restore_kodi)).content(R.string.content_restore_kodi).positiveText(R.string.yes).negativeText(R.string.no)
                   .onPositive(new MaterialDialog.SingleButtonCallback() {
                     @Override
                     public void onClick(MaterialDialog dialog, DialogAction which) {
                       // Passes backup.zip under Constants.pluginPath and the external
                       // android/data folder, plus three strings for its progress and success
                       // text.
                       ZipExtractor zipExtractor = new ZipExtractor(Constants.pluginPath+"backup.zip", Environment.getExternalStorageDirectory().getPath()+"/android/data/", getString(R.string.restoring), getString(R.string.restoring_backup_msg), getString(R.string.restore_success), getActivity());
                       zipExtractor.startExtraction();
                     }
                   })
                   .show();
            }
          }
        break;
        case 4:
          if (!Prefs.getBoolean(getContext(), "ads") && !MyApplication.isPro) {
            showProDialog();
          } else {
            if(MyApplication.canRunActions()){
              // The chosen index 0, 1 or 2 goes to downloadSettings, which maps it to fix1.xml,
              // fix2.xml or fix3.xml. A preselection of -1 starts with nothing chosen, and
              // returning true lets the choice stand.
              String[] types = {"Fix 1","Fix 2","Fix 3"};
              new MaterialDialog.Builder(getActivity())
                      .title(R.string.buffering_fix)
                      .items(types)
                      .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View v, int which, CharSequence text) {
                          downloadSettings(which);
                          return true;
                        }
                      })
                      .positiveText(R.string.choose).show();
            }
          }
        break;
        case 5:
          if (!Prefs.getBoolean(getContext(), "ads") && !MyApplication.isPro) {
            showProDialog();
          } else {
            if(MyApplication.canRunActions()){
            // Position 0 saves the tv_boot flag and position 1 the auto_boot flag, both from the
            // dialog's checkbox.
            String[] types = {"Auto Boot To TV","Auto Boot To Kodi"};
            new MaterialDialog.Builder(getContext()).title("Auto Boot").items(types).itemsCallback(new MaterialDialog.ListCallback() {
              @Override
              public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                if(position==0){
                  if(MyApplication.canRunActions()){
                    // The checkbox starts unchecked each time, and onAny stores its state on any
                    // button. So tv_boot takes whatever the box shows when the dialog is closed by
                    // a button.
                    new MaterialDialog.Builder(getActivity())
                            .b()
                            .title(R.string.auto_boot)
                            .content("Do you want to start IPTV when your device boot up. Please check below if you want to enable it.")
                            .positiveText(R.string.save).onAny(new MaterialDialog.SingleButtonCallback() {
                      @Override
                      public void onClick(MaterialDialog dialog, DialogAction which) {
                        Prefs.putBoolean(getContext(),"tv_boot",dialog.isPromptCheckBoxChecked());
                      }
                    }).checkBoxPromptRes(R.string.enable_auto_boot, false, null).show();
                  }
                }
                else{
                  // Unlike the branch above, the checkbox starts from the stored auto_boot value,
                  // and only the positive button writes it back; cancel leaves the flag unchanged.
                  boolean check = Prefs.getBoolean(getContext(),"auto_boot");
                  new MaterialDialog.Builder(getActivity())
                          .b()
                          .title(R.string.auto_boot)
                          .positiveText(R.string.yes).negativeText(R.string.cancel)
                          .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                              Prefs.putBoolean(getContext(),"auto_boot",dialog.isPromptCheckBoxChecked());
                            }
                          }).checkBoxPromptRes(R.string.enable_auto_boot, check, null).show();
                }
              }
            }).show();
          }
          }
        break;
        case 6:
          try{
            PackageManager packageManager = getContext().getPackageManager();
            // The launch intent is looked up by package name; any exception from this block is
            // caught, printed and reported.
            Intent launchIntent = packageManager.getLaunchIntentForPackage("org.xbmc.kodi");
            // With no launch intent for the package, as when it is not installed, the lookup
            // returns null and this call throws into the catch below.
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(launchIntent);
          }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(getContext(), "Kodi is not installed!", Toast.LENGTH_SHORT).show();
          }
        break;
        case 7:
          if(MyApplication.canRunActions()){
            new MaterialDialog.Builder(getActivity()).title(getString(R.string.force_close)).content(R.string.close_kodi_content).positiveText(R.string.yes).negativeText(R.string.no)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                      @Override
                      public void onClick(MaterialDialog dialog, DialogAction which) {
                        try{
                          ActivityManager am= (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
                          // The toast shows as soon as this call returns without an exception;
                          // nothing checks that the process actually ended.
                          am.killBackgroundProcesses("org.xbmc.kodi");
                          Toast.makeText(getContext(), "Closed Kodi Sucessfully!", Toast.LENGTH_SHORT).show();
                        }catch(Exception e){
                          e.printStackTrace();
                        }
                      }
                    })
                    .show();
          }
        break;
    }
  }

  /**
   * The positive button opens MainActivity's activation flow. Any exception while building or
   * showing the dialog is printed and swallowed.
   */
  private void showProDialog(){
    try{
      new MaterialDialog.Builder(getActivity()).title(R.string.pro_feature).content(R.string.content_pro).positiveText(R.string.activate).negativeText(R.string.cancel)
              .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                  ((MainActivity) getActivity()).showActivation();
                }
              })
              .show();
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  void downloadSettings(int type){
    FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
    StorageReference mstoreRef = firebaseStorage.getReferenceFromUrl("gs://sample-bucket.example/settings_files/");
    StorageReference fileReference = null;
    // Any type other than 0 or 1 falls to fix3.xml.
    if(type == 0)
      fileReference = mstoreRef.child("fix1.xml");
    else if(type == 1)
      fileReference = mstoreRef.child("fix2.xml");
    else
      fileReference = mstoreRef.child("fix3.xml");
    File file = new File(Environment.getExternalStorageDirectory() + "/android/data/org.xbmc.kodi/files/.kodi/userdata/");
    if (!file.exists()) {
      // The userdata folder is created first so the download has a parent folder to write
      // advancedsettings.xml into.
      file.mkdirs();
    }
    File advanceSettingsFile = new File(file,"advancedsettings.xml");
    // The application's context still shows the toast if the fragment is detached before the
    // download ends.
    final Context context = getContext().getApplicationContext();
    // The download is asynchronous and this method returns before it ends. The success and failure
    // listeners run later on the main thread and only show a toast.
    fileReference.getFile(advanceSettingsFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
      @Override
      public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
        Toast.makeText(context, "Done", Toast.LENGTH_SHORT).show();
      }
    }).addOnFailureListener(new OnFailureListener() {
      @Override
      public void onFailure(Exception e) {
        Toast.makeText(context, "Download failed!", Toast.LENGTH_SHORT).show();
      }
    });
  }

  @Override
  public void setUserVisibleHint(boolean visible)
  {
    // The base class stores the hint first; here only the flag is kept.
    super.setUserVisibleHint(visible);
    userVisible=visible;
}

}
