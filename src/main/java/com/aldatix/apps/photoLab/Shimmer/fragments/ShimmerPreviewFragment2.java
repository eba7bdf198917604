/*
 * Shows the shimmer theme records from the local database in a ViewPager, one card per record.
 * Each page checks external storage for the theme's frame file and either shows the stored preview
 * with an apply button or loads the preview from the base URL with a download progress circle.
 * Tapping the circle runs Download, which fetches the theme zip with PRDownloader, unzips it and
 * rebuilds the pager so the page shows as installed. Tapping the button saves the shimmer and
 * frame names in AppMasterStore and hands off to ShimmerResultFragment2. Tapped positions and the
 * adapter's currentDownloadingFlag are shared between page creation, the click listeners and the
 * download callbacks, so at most one download runs at a time.
 */
package com.aldatix.apps.photoLab.Shimmer.fragments;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldatix.apps.photoLab.R;
import com.aldatix.apps.photoLab.Shimmer.activities.ShimmerMainActivity;
import com.aldatix.apps.photoLab.model.ShimmerRecord;
import com.aldatix.apps.photoLab.database.ShimmerDatabase;
import com.aldatix.apps.photoLab.imaging.AppMasterStore;
import com.aldatix.apps.photoLab.imaging.ShimmerFiles;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.facebook.FacebookSdk;
import com.github.jorgecastilloprz.FABProgressCircle;

import java.io.File;
import java.util.ArrayList;

public class ShimmerPreviewFragment2 extends Fragment {

    ViewPager viewPager;

    CustomPagerAdapter customPagerAdapter;
    ArrayList<ShimmerRecord> arrayList;
    ShimmerDatabase databaseAdapter;
    long downloadvalue;
    /**
     * Set by each Download call; onDownloadComplete reads ZipName from here to rebuild the zip
     * path, which works because currentDownloadingFlag stops another Download from overwriting it
     * first.
     */
    String DIRName, ZipName;
    DownloadManager downloadManager;
    // Page positions tapped for download; each leaves when its own download ends
    ArrayList<Integer> queuedPositions;

    /**
     * External storage root, read once when the class loads; the download callback joins it with
     * appDataDir and shimmerDir to find the temp zip and the unzip target.
     */
    private static String path = Environment.getExternalStorageDirectory().toString();
    /**
     * Gives the base URL for previews and zips, and stores the chosen shimmer and frame names when
     * a theme is applied.
     */
    AppMasterStore appPrefs;

    /**
     * Must run before the list is filled in onCreateView; it makes a fresh list, so records from
     * an earlier view are not carried over.
     */
    private void FindControls(View view) {
        viewPager = view.findViewById(R.id.viewpager);
        arrayList = new ArrayList<ShimmerRecord>();
        appPrefs = new AppMasterStore(getActivity());
        databaseAdapter = new ShimmerDatabase(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.shimmer_fragment_preview2, container, false);
        Log.w("msg", "ShimmerPreviewFragment2 onCreateView");
        FindControls(v);

        // The adapter gets this same list object, so getCount and every page read these records.
        arrayList.addAll(databaseAdapter.getAllShimmers());

        Log.w("msg", "ShimmerPreviewFragment2 " + arrayList.size());

        customPagerAdapter = new CustomPagerAdapter(getActivity(), arrayList);
        viewPager.setAdapter(customPagerAdapter);

        // Rebuilt on each view creation, so positions queued under an earlier view are dropped.
        queuedPositions = new ArrayList<>();

        return v;
    }

    /**
     * Builds one card page per record and owns the download flow; the download callbacks write
     * back into the outer fragment's queue and pager.
     */
    public class CustomPagerAdapter extends PagerAdapter {

        private Context mContext;
        private Activity activity;
        private ArrayList<ShimmerRecord> arrayList;
        Display display;
        int mainImageHeight, height, width;

        public CustomPagerAdapter(Context context, ArrayList<ShimmerRecord> arrayList) {
            this.mContext = context;
            this.arrayList = arrayList;
            // The context must be an Activity or this cast throws; the fragment passes
            // getActivity().
            activity = (Activity) context;

            display = activity.getWindowManager().getDefaultDisplay();
            height = display.getHeight();
            width = display.getWidth();

            // Multiplying before dividing keeps integer math from truncating 70/100 to zero; for a
            // 1920 pixel tall display the preview area is 1344 and the text area below is 480.
            mainImageHeight = ((height * 70) / 100);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Inflated unattached because the page is added to the container explicitly just
            // before it is returned.
            ViewGroup layout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.shimmer_card_view_list2, container, false);

            layout.setTag("" + position);

            ViewHolder holder = new ViewHolder(layout);

            // Any exception while filling the page is printed and the page is still added,
            // possibly only partly set up.
            try {

                holder.LL_Progress.setVisibility(View.VISIBLE);

                String themeName = arrayList.get(position).getName().trim();
                // Only spaces are encoded for the URL, so a name like "Gold Dust" becomes
                // "Gold%20Dust"; the local folder keeps the plain name.
                String themeDownloadName = themeName.replaceAll(" ", "%20");
                holder.txtThemeName.setText(themeName);

                String themeFolder = arrayList.get(position).getName().trim();

                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                cardParams.setMargins(30, 50, 30, 50);
                holder.card_view.setLayoutParams(cardParams);

                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mainImageHeight);
                imageParams.weight=1;
                holder.FL_MainImage.setLayoutParams(imageParams);

                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (height*25)/100);
                textParams.weight=1;
                holder.RL_TextArea.setLayoutParams(textParams);

                // Default state is not installed: the progress circle shows and the apply button
                // is hidden until the frame check below says otherwise.
                holder.fabProgressCircle.setVisibility(View.VISIBLE);
                holder.fab.setVisibility(View.GONE);

                // A theme counts as installed when its folder holds either frame.jpg or frame.png.
                if (ShimmerFiles.isShimmerFileFound(themeFolder, "frame.jpg") || ShimmerFiles.isShimmerFileFound(themeFolder, "frame.png")) {

                    holder.fabProgressCircle.setVisibility(View.GONE);
                    holder.fab.setVisibility(View.VISIBLE);

                    holder.LL_Progress.setVisibility(View.GONE);

                    // The local preview is always read from preview.jpg in the theme folder, not
                    // from the record's preview name.
                    holder.imageView.setImageURI(Uri.fromFile(new File(Environment.getExternalStorageDirectory().toString() + ShimmerFiles.appDataDir + ShimmerFiles.shimmerDir + themeFolder + "/" + "preview.jpg")));

                    // The blurred background is made from the bitmap just decoded into imageView,
                    // so it relies on that drawable being a BitmapDrawable.
                    holder.ThemeBlurImage.setImageBitmap(ShimmerFiles.stackBlur(((BitmapDrawable)holder.imageView.getDrawable()).getBitmap(), 1, 80));

                } else {

                    holder.LL_Progress.setVisibility(View.VISIBLE);

                    // Remote preview URL is base URL, shimmerDir, encoded theme name, a slash,
                    // then the record's preview name. The blur and spinner hiding happen only on
                    // success; onError leaves the spinner showing.
                    Picasso.with(mContext)
                            .load(appPrefs.getBaseUrl() + ShimmerFiles.shimmerDir + themeDownloadName + "/" + arrayList.get(position).getPreviewName())
                            .into(holder.imageView, new Callback() {
                                @Override
                                public void onSuccess() {

                                    holder.ThemeBlurImage.setImageBitmap(ShimmerFiles.stackBlur(((BitmapDrawable)holder.imageView.getDrawable()).getBitmap(), 1, 80));

                                    holder.LL_Progress.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {

                                }
                            });
                }

                Log.w("msg", "---" + queuedPositions.contains(position));

                // A queued page rebuilt by the pager keeps showing the circle rather than the
                // button while its download is pending.
                if (queuedPositions.contains(position)) {
                    holder.fabProgressCircle.setVisibility(View.VISIBLE);
                    holder.fab.setVisibility(View.GONE);
                }

                // The tags carry the page position as a string so the click listeners can parse it
                // back without holding the loop variable.
                holder.fabProgressCircle.setTag("" + position);
                holder.fab.setTag("" + position);

                holder.fabProgressCircle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            int position = Integer.parseInt(v.getTag().toString());

                            // The position is recorded even when the tap is refused below; the
                            // contains check keeps duplicates out.
                            if (!queuedPositions.contains(position))
                                queuedPositions.add(position);

                            // The flag belongs to the adapter, so one download runs at a time
                            // across all pages; later taps only get the wait toast.
                            if (!currentDownloadingFlag) {
                                holder.fabProgressCircle.show();

                                currentDownloadingFlag = true;

                                // The holder is passed so progress and button changes land on this
                                // page's views.
                                Download(position,holder);

                            } else {
                                Toast.makeText(mContext, "Plz wait..", Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Each page gets its own listener; it reads the position from the button's tag.
                holder.fab.setOnClickListener(new FabClickListener());

                // Repeats the installed check after the queue check, so an installed theme always
                // ends with the button visible; INVISIBLE keeps the circle's layout space.
                if (ShimmerFiles.isShimmerFileFound(themeFolder, "frame.jpg") || ShimmerFiles.isShimmerFileFound(themeFolder, "frame.png")) {
                    holder.fabProgressCircle.setVisibility(View.INVISIBLE);
                    holder.fab.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            container.addView(layout);

            return layout;
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key returned by instantiateItem is the root view itself, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Applies an installed theme: frame.jpg wins when both files exist, and if neither exists
         * the tap does nothing. It then calls showProgress, doMasking and SingleflyOut on
         * ShimmerResultFragment2 in that order.
         */
        class FabClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                try {
                    int position = Integer.parseInt(view.getTag().toString());
                    String shimmerName = arrayList.get(position).getName().trim();

                    if (ShimmerFiles.isShimmerFileFound(shimmerName, "frame.jpg")) {
                        appPrefs.setShimmerName(shimmerName);
                        appPrefs.setFrameName("frame.jpg");

                        ShimmerResultFragment2.showProgress();
                        ShimmerResultFragment2.doMasking(shimmerName);
                        ShimmerResultFragment2.SingleflyOut(ShimmerResultFragment2.DownloadFragment);

                    } else if (ShimmerFiles.isShimmerFileFound(shimmerName, "frame.png")) {
                        appPrefs.setShimmerName(shimmerName);
                        appPrefs.setFrameName("frame.png");

                        ShimmerResultFragment2.showProgress();
                        ShimmerResultFragment2.doMasking(shimmerName);
                        ShimmerResultFragment2.SingleflyOut(ShimmerResultFragment2.DownloadFragment);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * True from a download start until its completion or error callback clears it.
         */
        boolean currentDownloadingFlag = false;

        // Downloads the theme zip into a temp folder, then unzips it into the shimmer folder
        private void Download(final int position,final ViewHolder holder) {
            File folder = new File(Environment.getExternalStorageDirectory() + ShimmerFiles.appDataDir + ShimmerFiles.shimmerDir + "temp/");
            if (!folder.exists())
                folder.mkdirs();

            // Taken from the static activity in ShimmerMainActivity; only the assignment happens
            // here.
            downloadManager = (DownloadManager) ShimmerMainActivity.activity.getSystemService(Context.DOWNLOAD_SERVICE);

            ZipName = arrayList.get(position).getZipName().trim();
            // The encoded name goes in the URL, while the plain ZipName names the saved file so
            // the completion path matches.
            String ZipNameEnc = arrayList.get(position).getZipName().trim().replaceAll(" ", "%20");

            DIRName = arrayList.get(position).getName().trim().replaceAll(" ", "%20");

            Uri downloadUri = Uri.parse(appPrefs.getBaseUrl() + ShimmerFiles.shimmerDir + DIRName + "/" + ZipNameEnc);
            Log.w("msg", "downloadUri " + downloadUri.toString());
            Log.w("msg", "downloadUri " + folder.getAbsolutePath());
            Log.w("msg", "downloadUri " + arrayList.get(position).getZipName().trim());


            // Initialized on every download, using the application context from FacebookSdk.
            PRDownloader.initialize(FacebookSdk.getApplicationContext());

            // Saves into the temp folder under the plain zip name, the same path
            // onDownloadComplete rebuilds from path and ZipName.
            PRDownloader.download(downloadUri.toString(), folder.getAbsolutePath(), arrayList.get(position).getZipName().trim())
                    .build().setOnStartOrResumeListener(new OnStartOrResumeListener() {
                        @Override
                        public void onStartOrResume() {

                        }
                    }).setOnPauseListener(new OnPauseListener() {
                        @Override
                        public void onPause() {

                        }
                    }).setOnCancelListener(new OnCancelListener() {
                        @Override
                        public void onCancel() {

                        }
                    }).setOnProgressListener(new OnProgressListener() {
                        @Override
                        public void onProgress(Progress progress) {
                            // Long arithmetic, multiplying first: 512000 of 2048000 bytes gives
                            // 51200000 / 2048000 = 25 percent.
                            long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                            holder.mProgress.setProgress((int) progressPercent);
                        }
                    })
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {

                            Log.w("msg", "OnDownloadListener Complete");

                            try {
                                File zipFile = new File(path + ShimmerFiles.appDataDir + ShimmerFiles.shimmerDir + "temp/" + ZipName);

                                Log.w("msg", "file1 " + zipFile.getAbsolutePath());
                                Log.w("msg", "file2 " +path + ShimmerFiles.appDataDir + ShimmerFiles.shimmerDir);

                                // Extracted into shimmerDir itself, not into a per-theme folder;
                                // afterwards the frame check decides whether the page shows as
                                // installed.
                                ShimmerFiles.unzip(zipFile, path + ShimmerFiles.appDataDir + ShimmerFiles.shimmerDir);
                                holder.fab.setVisibility(View.VISIBLE);

                                // The temp zip is removed once its contents are extracted.
                                if (!zipFile.delete()) ;

                                // Pager changes are posted to the UI thread; setting the adapter
                                // again makes the pager create its pages afresh, so they rerun the
                                // installed check.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        customPagerAdapter.notifyDataSetChanged();
                                        viewPager.setAdapter(customPagerAdapter);
                                        // The pager returns to the page whose download finished.
                                        viewPager.setCurrentItem(position, true);

                                        try {
                                            viewPager.invalidate();
                                        }catch (Exception e){}
                                    }
                                });

                                // Dropping the finished position and clearing the flag lets the
                                // next tap start a download.
                                queuedPositions.remove(Integer.valueOf(position));
                                currentDownloadingFlag = false;

                                Log.w("msg", "OnDownloadListener Complete");

                                // Switches this page's holder from circle to button at once,
                                // before the posted rebuild runs.
                                holder.fabProgressCircle.setVisibility(View.GONE);
                                holder.fab.setVisibility(View.VISIBLE);


                            } catch (Exception e) {

                                // As on a download error, a later tap can start a download.
                                queuedPositions.remove(Integer.valueOf(position));
                                currentDownloadingFlag = false;

                                try {
                                    Toast.makeText(getContext(), "Error " + e.getMessage(), Toast.LENGTH_LONG).show();
                                } catch (Exception ex) {
                                }
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(Error error) {

                            // Clears the queue entry and flag so the theme can be tapped again.
                            // PagerAdapter's default getItemPosition leaves existing pages in
                            // place, so this page keeps its circle until the pager rebuilds it.
                            queuedPositions.remove(Integer.valueOf(position));
                            currentDownloadingFlag = false;

                            customPagerAdapter.notifyDataSetChanged();

                            Log.w("msg", "OnDownloadListener onError " + error.toString());

                            try {
                                Toast.makeText(mContext, "Error occurred !", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                            }
                        }
                    });

        }

        /**
         * Looks up one page's views once at creation; the click listeners and download callbacks
         * for that page reach its views through this holder.
         */
        public class ViewHolder {
            private FABProgressCircle fabProgressCircle;
            ProgressBar mProgress;

            private FrameLayout FL_BlurImageView, LL_Progress, FL_MainImage;
            protected ImageView imageView;
            protected ImageView ThemeBlurImage;
            FloatingActionButton fab;
            TextView txtThemeName;
            CardView card_view;
            RelativeLayout RL_TextArea;

            public ViewHolder(View convertView) {
                imageView = convertView.findViewById(R.id.ThemePreviewImage);
                ThemeBlurImage = convertView.findViewById(R.id.ThemeBlurImage);
                FL_MainImage = convertView.findViewById(R.id.FL_MainImage);
                FL_BlurImageView = convertView.findViewById(R.id.FL_BlurImageView);
                LL_Progress = convertView.findViewById(R.id.LL_Progress);
                card_view = convertView.findViewById(R.id.card_view);
                fab = convertView.findViewById(R.id.fab);
                txtThemeName = convertView.findViewById(R.id.txtThemeName);
                RL_TextArea = convertView.findViewById(R.id.RL_TextArea);

                fabProgressCircle = convertView.findViewById(R.id.fabProgressCircle);
                mProgress = convertView.findViewById(R.id.mProgress);
            }
        }
    }
}
