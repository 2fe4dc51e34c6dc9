/*
 * Entry activity that picks the top-level screen from each incoming intent and also reads the
 * GPU's maximum texture size. handleIntent runs on first creation and on each new intent. It takes
 * a path from the "path_to_open" extra or from a remote command built from "type" and "data". When
 * it finds no path, or the activity was launched from history, it shows the splash screen and
 * resolves a dynamic link instead. openPath parses the path with DeepLinkRouter and switches on
 * the first param of its "Main" segment to choose the fragment. A hidden GLSurfaceView uses this
 * activity as its renderer to record the texture limit for ImageUtils, then is hidden after its
 * first frame.
 */
package com.veldenex.activities.main;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import com.veldenex.activities.quote_new.NewQuoteActivity;
import com.veldenex.core.analytics.AnalyticsContext;
import com.squareup.picasso.Picasso;
import com.underline.booktracker.R;

import app.ui2.BaseActivity;
import app.commands.RemoteCommand;
import app.dialogs.RequestLoginDialog;
import app.kindle.importing.ImportKindleFragment;
import main.ui.MainFragment;
import app.onboarding.OnboardingSearchFragment;
import app.splash.SplashFragment;
import app.util.ImageUtils;
import app.welcome.WelcomeFragment;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MainActivity extends BaseActivity implements GLSurfaceView.Renderer {

    /**
     * Sets the flags only when they are non-zero, so passing 0 keeps the intent's default flags.
     */
    public static Intent createIntent(final Context context, final String pathToOpen, final int flags) {
        final Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("path_to_open", pathToOpen);

        if (flags != 0) {
            intent.setFlags(flags);
        }

        return intent;
    }

    public static Bundle makeTransitionBundle(final Context context) {
        // Fades the new screen in while the current one stays in place.
        return ActivityOptions.makeCustomAnimation(context, R.anim.screen_fade_in, R.anim.screen_stay).toBundle();
    }

    @Override
    public String getScreenId() {
        return "main";
    }

    @Override
    public String getWatchDogPrefix() {
        return "MainActivity";
    }

    @Override
    protected boolean shouldLogScreen() {
        return false;
    }

    @Override
    protected boolean shouldHideSystemUi() {
        return false;
    }

    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    GLSurfaceView glSurfaceView;
    /**
     * Set on the GL thread by the first onDrawFrame, so the hide is scheduled only once.
     */
    boolean firstFrameDrawn;

    private void setupGlView() {
        glSurfaceView = (GLSurfaceView) findViewById(R.id.dummy_gl_surface);
        // Setting the renderer starts the GL thread that calls onSurfaceCreated, onSurfaceChanged
        // and onDrawFrame on this activity.
        glSurfaceView.setRenderer(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupGlView();

        // After a recreation the intent is not handled again, so its path is not reopened.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }

        // Warm up the image cache
        for (String fastLoadImage : NewQuoteActivity.GRADIENT_URLS) {
            // fetch loads each gradient into Picasso's cache without a target, so later screens
            // can show them without waiting.
            Picasso.get().load(fastLoadImage).fetch();
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    private void handleIntent(final Intent intent) {
        // The history flag marks a relaunch from recents. In that case the stored path is ignored
        // and the splash/dynamic link route is used.
        final int flag = intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
        final boolean launchedFromHistory = flag != 0;

        String path = intent.getStringExtra("path_to_open");
        // Filled by RemoteCommand.resolve and passed on to openPath, which hands it to
        // DeepLinkRouter.openSegments.
        final ArrayList<DeepLinkRouter.IntentFactory> factories = new ArrayList<>();

        final String type = intent.getStringExtra("type");
        final String data = intent.getStringExtra("data");

        // A remote command is tried only when both the "type" and "data" extras are non-empty.
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(data)) {
            boolean isConnected = getMainApplication().getCurrentUser() != null;

            if (!isConnected) {
                // With no current user, the login state is checked asynchronously. A resolved deep
                // link wins, and otherwise the router's discover-or-welcome fallback is used. The
                // early return keeps the code below from opening a second screen.
                checkLoginState(getMainApplication(), new ConnectionCallback() {
                    @Override
                    public void onConnectionChecked(boolean isConnected) {
                        final String fallbackPath = DeepLinkRouter.discoverOrWelcomePath(isConnected);
                        final String deepLinkPath = resolveDeepLink(type, data, factories);
                        final String pathToOpen = !TextUtils.isEmpty(deepLinkPath) ? deepLinkPath : fallbackPath;

                        openPath(pathToOpen, factories);
                    }
                });

                return;
            }

            final String deepLinkPath = resolveDeepLink(type, data, factories);

            if (!TextUtils.isEmpty(deepLinkPath)) {
                // A signed-in user's deep link overrides "path_to_open" only when it resolves to a
                // non-empty path.
                path = deepLinkPath;
            }
        }

        if (launchedFromHistory || TextUtils.isEmpty(path)) {
            showScreen(SplashFragment.newInstance(), true);
            // Shows the splash screen first, then asks Firebase for a pending dynamic link. A
            // failed task leaves deepLink null, and it is still passed on for resolution.
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(intent)
                    .addOnCompleteListener(new OnCompleteListener<PendingDynamicLinkData>() {
                        @Override
                        public void onComplete(Task<PendingDynamicLinkData> task) {
                            Uri deepLink = null;

                            if (task.isSuccessful()) {
                                PendingDynamicLinkData pendingDynamicLinkData = task.getResult();
                                if (pendingDynamicLinkData != null) {
                                    deepLink = pendingDynamicLinkData.getLink();
                                } else {
                                    deepLink = null;
                                }
                            }

                            DeepLinkActivity.resolveLink(MainActivity.this, deepLink, new DeepLinkActivity.DeepLinkCallback() {
                                @Override
                                public void onResult(String path) {
                                    if (!isAlive()) {
                                        return;
                                    }

                                    // An empty result opens nothing, so the splash screen stays on
                                    // screen.
                                    if (!TextUtils.isEmpty(path)) {
                                        openPath(path, new ArrayList<DeepLinkRouter.IntentFactory>());
                                    }
                                }
                            });
                        }
                    });

        } else {
            openPath(path, factories);
        }
    }

    /**
     * Returns null both when no command can be built and when the command resolves to an empty
     * path, so callers treat these cases alike.
     */
    private String resolveDeepLink(final String type, final String data, final ArrayList<DeepLinkRouter.IntentFactory> factories) {
        final RemoteCommand remoteCommand = RemoteCommand.create(type, data);

        if (remoteCommand != null) {
            final String path = remoteCommand.resolve(this, factories);

            if (!TextUtils.isEmpty(path)) {
                return path;
            }
        }

        return null;
    }

    private void openPath(final String pathToOpen, final ArrayList<DeepLinkRouter.IntentFactory> factories) {
        // Clears the application's view models before any new screen is built for the path.
        getMainApplication().getViewModelProvider().clear();
        final DeepLinkRouter deepLinkRouter = new DeepLinkRouter(pathToOpen);

        final DeepLinkRouter.PathSegment mainSegment = deepLinkRouter.findSegment("Main");
        final String screenName = mainSegment.getParam(0);

        switch (screenName) {
            case "welcome":
                final WelcomeFragment.WelcomeAction welcomeAction = getWelcomeActionFromSegment(mainSegment);
                final WelcomeFragment welcomeFragment = WelcomeFragment.newInstance(welcomeAction);
                showScreen(welcomeFragment, true);
                break;

            case "main":
                // Params 1 to 3 of the "Main" segment become the sub page, current view and config
                // of the main screen.
                final String subPage = mainSegment.getPageParam(1);
                final String currentViewValue = mainSegment.getPageParam(2);
                final String config = mainSegment.getParam(3);
                final MainFragment.MainConfig mainConfig = new MainFragment.MainConfig(
                        subPage,
                        currentViewValue,
                        config
                );

                // Shared by the delayed runnable and the router callback. Once the callback has
                // set it, the runnable no longer turns the working indicator back on.
                mainScreenShown = false;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAlive()) {
                            return;
                        }

                        if (!mainScreenShown) {
                            setWorkingVisible(true);
                        }
                    }
                }, 500);

                setWorkingVisible(true);

                // The main fragment is shown only after the router has opened the path's segments.
                deepLinkRouter.openSegments(this, factories, new DeepLinkRouter.ResultCallback() {
                    @Override
                    public void onResult(boolean success) {
                        // If opening the segments fails, the main screen falls back to the
                        // discover page with no view or config.
                        final MainFragment.MainConfig finalConfig = !success ? new MainFragment.MainConfig("page_discover", null, null) : mainConfig;
                        mainScreenShown = true;
                        setWorkingVisible(false);

                        showScreen(MainFragment.newInstance(finalConfig), true);
                    }
                });
                break;

            case "kindle_import":
                showScreen(ImportKindleFragment.newInstance(), true);
                break;

            case "onboarding":
                showScreen(OnboardingSearchFragment.newInstance(), true);
                break;

            default:
                showScreen(SplashFragment.newInstance(), true);
                break;
        }
    }

    boolean mainScreenShown = false;

    private WelcomeFragment.WelcomeAction getWelcomeActionFromSegment(final DeepLinkRouter.PathSegment segment) {
        // The checks run in order, so if several params are present, create_account wins over
        // login, and login wins over anonymous.
        if (segment.hasParam("create_account")) {
            return WelcomeFragment.WelcomeAction.CreateAccount;

        } else if (segment.hasParam("login")) {
            return WelcomeFragment.WelcomeAction.Login;

        } else if (segment.hasParam("anonymous")) {
            return WelcomeFragment.WelcomeAction.Anonymous;

        } else {
            return WelcomeFragment.WelcomeAction.None;
        }
    }

    public void showDialog(final AnalyticsContext analyticsContext, final RequestLoginDialog.LoginCallback loginCallback) {
        // Does nothing once the activity is no longer alive. Otherwise the login request dialog is
        // attached to the content root.
        if (!isAlive()) {
            return;
        }

        final RequestLoginDialog requestLoginDialog = new RequestLoginDialog(analyticsContext, this, getContentRoot(), loginCallback);
        requestLoginDialog.show();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        final int[] maxSize = new int[1];
        // Queries the texture limit into a one-element array on the GL thread and passes it to
        // ImageUtils.
        gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        ImageUtils.setMaxTextureSize(maxSize[0]);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Each frame only clears the surface to opaque white.
        gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        // The surface is only needed briefly, hide it once a frame has been drawn
        if (!firstFrameDrawn) {
            firstFrameDrawn = true;
            // onDrawFrame runs on the GL thread, so the hide is posted to the main looper, where
            // views may be changed, 1400 ms after the first frame.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    glSurfaceView.setVisibility(View.GONE);
                }
            }, 1400);
        }
    }

    @Override
    protected ScreenTransition createTransition() {
        // Uses fade in and fade out animations for all four screen transition slots.
        return new ScreenTransition(
                R.anim.screen_fade_in,
                R.anim.screen_fade_out,
                R.anim.screen_fade_in,
                R.anim.screen_fade_out
        );
    }

    @Override
    protected void initViews() {
        contentView = LayoutInflater.from(this).inflate(getLayoutId(), null);
    }
}
