/*
 * Posts a level-completed feed story through the SimpleFacebook library, logging the player in and
 * requesting publish permission first when needed. One shared instance, reached through
 * getInstance, must receive a SimpleFacebook object through setSimpleFacebook before any post,
 * login or permission call, since all of those dereference it. completedLevelPost records the
 * calling activity, post type and map number on that instance. It then either publishes at once,
 * or stores POST_COMPLETED_LEVEL as the pending action and starts a login or a permission request.
 * The login and permission listeners read that stored state back and replay the post once publish
 * permission is present, and the publish listeners report success through showAlert on whichever
 * activity was recorded.
 */
package com.nordadex.pirates.thirdparty;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.facebook.Session;
import com.facebook.model.OpenGraphObject;
import com.sromku.simple.fb.Permissions;
import com.sromku.simple.fb.Privacy;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebook.OnLoginListener;
import com.sromku.simple.fb.SimpleFacebook.OnLogoutListener;
import com.sromku.simple.fb.SimpleFacebook.OnPermissionListener;
import com.sromku.simple.fb.SimpleFacebook.OnPublishDialogListener;
import com.sromku.simple.fb.SimpleFacebook.OnPublishListener;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Feed;
import com.nordadex.pirates.R;

import java.util.Arrays;

public class FacebookManager {

    static final String MY_PHOTO = "me/photos";

    /**
     * Selects how completedLevelPost publishes: POST_TYPE_DIALOG opens the library's feed dialog,
     * and POST_TYPE_UNDERGROUND publishes directly with no dialog.
     */
    public enum PostType {
        POST_TYPE_UNDERGROUND, POST_TYPE_DIALOG
    }

    /**
     * Within this class only NONE and POST_COMPLETED_LEVEL are ever assigned or compared; the
     * listeners replay a post when the value is POST_COMPLETED_LEVEL.
     */
    public static enum PendingAction {
        NONE, POST_PHOTO, POST_STATUS_UPDATE, POST_GRAPH, REQUEST_GRAPH, FEED_DIALOG, POST_COMPLETED_LEVEL
    }

    private static final String TAG = "FacebookManager";
    static final String appId = "YOUR_FACEBOOK_APP_ID";
    /**
     * Created by getInstance; instance methods reach fields through this reference, which is the
     * same object as this once the manager was obtained from getInstance.
     */
    private static FacebookManager facebookManager;
    /**
     * At most one of activity and fragmentActivity is non-null after a completedLevelPost call;
     * that one supplies caption strings, the context for showAlert and the target for replaying a
     * queued post.
     */
    private Activity activity;
    private FragmentActivity fragmentActivity;
    private boolean pendingRequest;
    /**
     * Filled lazily by hasPublishPermission from SimpleFacebook.getOpenSession.
     */
    Session session;
    private PendingAction pendingAction = PendingAction.NONE;
    private PostType postType = PostType.POST_TYPE_UNDERGROUND;
    /**
     * Map number of the last requested post, starting at 1; the one-argument completedLevelPost
     * overloads reuse it.
     */
    private int mapNum =1;

    private SimpleFacebook mSimpleFacebook;

    /**
     * Also installs the app id, namespace and permission list below as the library's global
     * configuration, so it has to run before login or publishing.
     */
    public void setSimpleFacebook(SimpleFacebook faebook){
        this.facebookManager.mSimpleFacebook = faebook;

        SimpleFacebook.setConfiguration(configuration);

    }

    

    /**
     * Field initializers run in declaration order, so this array already exists when configuration
     * is built from it below.
     */
    Permissions[] permissions = new Permissions[]{
            Permissions.USER_PHOTOS,
            Permissions.EMAIL,
            Permissions.PUBLISH_ACTION,

            // tO POST TO TIME LINE
            Permissions.PUBLISH_STREAM

    };



    SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
            .setAppId(appId)
            .setNamespace("piratelegendtd")
            .setPermissions(permissions)
            .build();

    public static FacebookManager getInstance() {
        if (facebookManager == null) {
            facebookManager = new FacebookManager();
        }
        return facebookManager;
    }

    /**
     * Fetches the open session only while the cached one is null, then reuses it; returns false
     * when no session is open or its permission list lacks publish_actions.
     */
    private boolean hasPublishPermission() {

        if(session==null){
            facebookManager.session = SimpleFacebook.getOpenSession();
        }

        return facebookManager.session != null
                && facebookManager.session.getPermissions().contains("publish_actions");
    }

    private FacebookManager() {

    }

    /**
     * Shows an OK-only dialog on the recorded activity, or on the fragment activity if that is the
     * one set; does nothing when neither is set, as before the first completedLevelPost call.
     */
    public void showAlert(String title, String message) {
        if (facebookManager.activity != null) {
            new AlertDialog.Builder(facebookManager.activity).setTitle(title)
                    .setMessage(message).setPositiveButton(R.string.ok, null).show();
        } else if (facebookManager.fragmentActivity != null) {
            new AlertDialog.Builder(facebookManager.fragmentActivity).setTitle(title)
                    .setMessage(message).setPositiveButton(R.string.ok, null).show();
        }
    }

    boolean isPendingRequest() {
        return pendingRequest;
    }

    void setPendingRequest(boolean pendingRequest) {
        this.pendingRequest = pendingRequest;
    }

    /**
     * The && short-circuits, so the session is only read when pendingRequest is true.
     */
    public Boolean checkReadyForGraph() {
        return pendingRequest && session.getState().isOpened();
    }

    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data, String msg) {

    }

    /**
     * level is fixed at 4 and playerName at "Alex", so the switch always takes the Little Fishy
     * branch; the result is an Open Graph object of type gopiratestd:boss carrying one image URL.
     */
    private OpenGraphObject getGraphObjectBoss() {
        int level = 4;

        String playerName = "Alex";
        String level_photo = null;
        String level_title = "";
        String level_discreption = "";
        switch (level) {
            case 4: {

                level_photo = "http://pirates.example/facebook_icons_little_fishy_03.png";
                level_title = "Fish Boss";
                level_discreption = String.format("%s Disposed of Little Fishy boss in Pirate legends", playerName);


                break;
            }

            case 8: {
                if (playerName.equals("I")) {
                    playerName = "me";
                }
                level_photo = "http://pirates.example/facebook_icons_witch_doctor_05.png";
                level_title = "Cannibal Witchdoctor";
                level_discreption = String.format("Witchdoctor had no chance against %s in Pirate Legends", playerName);


                break;
            }

            case 12: {
                level_photo = "http://pirates.example/facebook_icons_admiral_02.png";
                level_title = "Evil Relic Golem";
                level_discreption = String.format("%s just finished off the biggest Golem ever seen in the seven Sees", playerName);

                break;
            }

            default:
                // %02d pads to two digits, so 1 yields facebook_icons_01.png.
                level_photo = String.format("http://pirates.example/facebook_icons_%02d.png", 1);
                level_title = "Pirate Legends";
                level_discreption = String.format("%s just completed a level", playerName);
        }
        OpenGraphObject boss = OpenGraphObject.Factory.createForPost("Levels");

        boss.setImageUrls(Arrays.asList(level_photo));

        boss.setTitle(level_title);
        String url = "https://opengraph.example/opengraphobject.php";
        boss.setUrl(url);
        boss.setType("gopiratestd:boss");
        boss.setDescription(level_discreption);
        return boss;
    }

    /**
     * Discards its argument, so every print call in this class produces no output.
     */
    public static void print(String msg) {
    }



    /**
     * Reuses the stored map number and publishes without a dialog.
     */
    public void completedLevelPost(Activity act){
        completedLevelPost(act, PostType.POST_TYPE_UNDERGROUND, facebookManager.mapNum);
    }

    /**
     * The caller, post type and map number are stored first because the login and permission
     * listeners replay the post from these fields. With login and publish permission it publishes
     * now; logged in without permission it queues POST_COMPLETED_LEVEL and requests publish
     * permission; not logged in it queues the same action and logs in.
     */
    public void completedLevelPost(Activity act, PostType postType,int mapNum) {

        print("1");
        // Clearing the other context keeps only one recorded, which showAlert,
        // getFaceBookCaptionOfMapNum and the listener replay all depend on.
        facebookManager.fragmentActivity = null;
        facebookManager.activity = act;
        facebookManager.postType = postType;
        facebookManager.mapNum = mapNum;

        print("is login = "+facebookManager.mSimpleFacebook.isLogin());
        if (facebookManager.mSimpleFacebook.isLogin()) {

            if (hasPublishPermission()) {
                String name = act.getString(R.string.FACEBOOK_LEVEL_COMPLETE_POST_HEADING);
                // Relies on activity having been assigned above, since the caption lookup reads
                // strings from the recorded context.
                String caption = getFaceBookCaptionOfMapNum(mapNum);
                String description = act.getString(R.string.FACEBOOK_LEVEL_COMPLETE_POST_DESCRIPTION);
                String link = "http://opengraph.example/";
                String picture  ="";

                // Map 4 uses the Little Fishy icon; any other map uses its numbered icon, e.g. map
                // 7 gives facebook_icons_07.png.
                if(mapNum ==4){
                    picture = "http://pirates.example/facebook_icons_little_fishy_03.png";

                }else{
                    picture =  String.format("http://pirates.example/facebook_icons_%02d.png", mapNum);
                }

                // SELF limits the story to the poster; the FragmentActivity overload builds its
                // feed with no privacy setting.
                Privacy privacy = new Privacy(Privacy.PrivacySettings.SELF);

                Feed feed = new Feed.Builder()
                        .setMessage("")
                        .setName(name)
                        .setCaption(caption)
                        .setDescription(description)
                        .setPicture(picture)
                        .setLink(link)
                        .setPrivacy(privacy)
                        .build();
                // Either path reports completion through onPublishDialogListener or
                // onPublishListener, both of which only alert on success.
                if(postType == PostType.POST_TYPE_DIALOG) {
                    facebookManager.mSimpleFacebook.publishWithDialog(feed, onPublishDialogListener);
                }else{
                    facebookManager.mSimpleFacebook.publish(feed, onPublishListener);
                }


            } else {
                pendingAction = PendingAction.POST_COMPLETED_LEVEL;
                requestPermission();
            }
        } else {
            print("login");
            pendingAction = PendingAction.POST_COMPLETED_LEVEL;
            login();
        }
    }

    public void completedLevelPost(FragmentActivity act){
        completedLevelPost(act, PostType.POST_TYPE_UNDERGROUND, facebookManager.mapNum);
    }

    /**
     * Same flow as the Activity overload, except that fragmentActivity is recorded instead and the
     * feed carries no privacy setting.
     */
    public void completedLevelPost(FragmentActivity act, PostType postType,int mapNum) {
        facebookManager.fragmentActivity = act;
        facebookManager.activity = null;
        facebookManager.postType = postType;
        facebookManager.mapNum = mapNum;


        if (facebookManager.mSimpleFacebook.isLogin()) {

            if (hasPublishPermission()) {
                String name = act.getString(R.string.FACEBOOK_LEVEL_COMPLETE_POST_HEADING);
                String caption = getFaceBookCaptionOfMapNum(mapNum);
                String description = act.getString(R.string.FACEBOOK_LEVEL_COMPLETE_POST_DESCRIPTION);
                String link = "http://opengraph.example/";
                String picture  ="";

                if(mapNum ==4){
                    picture = "http://pirates.example/facebook_icons_little_fishy_03.png";

                }else{
                    picture =  String.format("http://pirates.example/facebook_icons_%02d.png", mapNum);
                }

                Feed feed = new Feed.Builder()
                        .setMessage("")
                        .setName(name)
                        .setCaption(caption)
                        .setDescription(description)
                        .setPicture(picture)
                        .setLink(link)
                        .build();
                if(postType == PostType.POST_TYPE_DIALOG) {
                    facebookManager.mSimpleFacebook.publishWithDialog(feed, onPublishDialogListener);
                }else{
                    facebookManager.mSimpleFacebook.publish(feed, onPublishListener);
                }


            } else {
                pendingAction = PendingAction.POST_COMPLETED_LEVEL;
                requestPermission();
            }
        } else {
            pendingAction = PendingAction.POST_COMPLETED_LEVEL;
            login();
        }
    }

    private OnPermissionListener mOnPermissionListener = new OnPermissionListener() {
        @Override
        public void onThinking() {

        }

        @Override
        public void onException(Throwable throwable) {

        }

        @Override
        public void onFail(String reason) {

        }

        // Publish permission is checked again because the grant may still lack publish_actions;
        // the queued post is replayed only when it is present.
        @Override
        public void onSuccess(String accessToken) {
            if (hasPublishPermission()) {

                // The pending post is replayed once; a later grant replays nothing.
                if(pendingAction == PendingAction.POST_COMPLETED_LEVEL) {
                    // Reset before the replay, since the replayed completedLevelPost sets it again
                    // by itself if it still has to wait for login or permission.
                    pendingAction = PendingAction.NONE;

                    if (activity != null) {
                        completedLevelPost(activity, postType, mapNum);
                    } else if (fragmentActivity != null) {
                        completedLevelPost(fragmentActivity, postType, mapNum);
                    }
                }

            }
        }

        @Override
        public void onNotAcceptingPermissions() {

        }
    };

    public boolean isLogin(){
        return this.facebookManager.mSimpleFacebook.isLogin();
    }

    /**
     * The result arrives in onLoginListener, which continues any queued post.
     */
    public void login(){
        print("login ()");
        this.facebookManager.mSimpleFacebook.login(this.onLoginListener);
    }

    /**
     * The result arrives in mOnPermissionListener, which replays a queued post once
     * publish_actions is granted.
     */
    public void requestPermission(){
        this.mSimpleFacebook.requestPublish(this.mOnPermissionListener);
    }

    public void logout(){
        this.mSimpleFacebook.logout(this.onLogoutListener);
    }

    OnLoginListener onLoginListener = new OnLoginListener() {
        @Override
        public void onLogin() {

            // Publish permission may already exist right after login, in which case the queued
            // post is replayed at once; otherwise permission is requested and pendingAction is
            // left set for mOnPermissionListener to act on.
            if (hasPublishPermission()) {
                if (pendingAction == PendingAction.POST_COMPLETED_LEVEL) {
                    pendingAction = PendingAction.NONE;
                    if (activity != null) {
                        completedLevelPost(activity, postType, mapNum);
                    } else if (fragmentActivity != null) {
                        completedLevelPost(fragmentActivity, postType, mapNum);
                    }
                }
            } else {
                requestPermission();

            }
        }

        @Override
        public void onNotAcceptingPermissions() {

        }

        @Override
        public void onThinking() {

        }

        @Override
        public void onException(Throwable throwable) {
            // Within these listeners only a login exception shows an alert; every other failure or
            // exception callback here does nothing.
            showAlert("Network Error", "Could not connect to facebook server.");
        }

        @Override
        public void onFail(String reason) {

        }
    };

    OnLogoutListener onLogoutListener = new OnLogoutListener() {
        @Override
        public void onLogout() {

        }

        @Override
        public void onThinking() {

        }

        @Override
        public void onException(Throwable throwable) {

        }

        @Override
        public void onFail(String reason) {

        }
    };

    OnPublishListener onPublishListener = new OnPublishListener() {
        @Override
        public void onComplete(String postId) {
            // showAlert needs the activity recorded by completedLevelPost, which is still set when
            // this callback arrives.
            showAlert("Congratulations", "Posted successfully");
        }

        @Override
        public void onThinking() {

        }

        @Override
        public void onException(Throwable throwable) {

        }

        @Override
        public void onFail(String reason) {

        }
    };

    OnPublishDialogListener onPublishDialogListener = new OnPublishDialogListener() {
        @Override
        public void onComplete(String post_Id) {
            showAlert("Congratulations", "Posted successfully");
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onException(Throwable throwable) {

        }

        @Override
        public void onFail(String reason) {

        }
    };


    public static Intent getOpenFacebookIntent(Context context) {

        try {
            context.getPackageManager()
                    .getPackageInfo("com.facebook.katana", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/100000000000000"));
        } catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/pages/Example-Page/100000000000000"));
        }
    }

    public SimpleFacebook getSimpleFacebook() {
        return this.facebookManager.mSimpleFacebook;
    }


    /**
     * Maps 1 to 12 each pick their own caption string; any other number, including 0 or negatives,
     * falls back to caption 1. completedLevelPost records activity or fragmentActivity before
     * calling this, so source is set.
     */
    String getFaceBookCaptionOfMapNum(int mapNum) {

        String caption = "";
        // Either the plain activity or the fragment activity is set, never both
        Activity source = activity != null ? activity : fragmentActivity;

        switch (mapNum) {
            case 1: {
                caption = source.getString(R.string.FACEBOOK_LEVEL_COMPLETE_POST_CAPTION_1);
                break;
            }

            case 2: {
                caption = source.getString(R.string.FACEBOOK_LEVEL_COMPLETE_POST_CAPTION_2);
                break;
            }

            case 3: {
                caption = source.getString(R.string.FACEBOOK_LEVEL_COMPLETE_POST_CAPTION_3);
                break;
            }

            case 4: {
                caption = source.getString(R.string.FACEBOOK_LEVEL_COMPLETE_POST_CAPTION_4);
                break;
            }

            case 5: {
                caption = source.getString(R.string.FACEBOOK_LEVEL_COMPLETE_POST_CAPTION_5);
                break;
            }

            case 6: {
                caption = source.getString(R.string.FACEBOOK_LEVEL_COMPLETE_POST_CAPTION_6);
                break;
            }

            case 7: {
                caption = source.getString(R.string.FACEBOOK_LEVEL_COMPLETE_POST_CAPTION_7);
                break;
            }

            case 8: {
                caption = source.getString(R.string.FACEBOOK_LEVEL_COMPLETE_POST_CAPTION_8);
                break;
            }

            case 9: {
                caption = source.getString(R.string.FACEBOOK_LEVEL_COMPLETE_POST_CAPTION_9);
                break;
            }

            case 10: {
                caption = source.getString(R.string.FACEBOOK_LEVEL_COMPLETE_POST_CAPTION_10);
                break;
            }

            case 11: {
                caption = source.getString(R.string.FACEBOOK_LEVEL_COMPLETE_POST_CAPTION_11);
                break;
            }

            case 12: {
                caption = source.getString(R.string.FACEBOOK_LEVEL_COMPLETE_POST_CAPTION_12);
                break;
            }

            default: {
                caption = source.getString(R.string.FACEBOOK_LEVEL_COMPLETE_POST_CAPTION_1);
                break;
            }
        }


        return caption;
    }
}
