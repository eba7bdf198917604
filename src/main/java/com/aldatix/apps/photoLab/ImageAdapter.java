/*
 * Shows a list of image files, one row per path, each with share, set-as-wallpaper and delete
 * buttons, and each button asks for confirmation in a dialog first. Rows are recycled through a
 * ViewHolder kept as the row's tag, and Glide loads the picture for each row. The adapter and the
 * caller hold the same path list, so deleting a row removes the path from that shared list and
 * then refreshes the list.
 */
package com.aldatix.apps.photoLab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater = null;
	/**
	 * The constructor replaces this list with the caller's own list object, so removals made here
	 * are visible to the caller.
	 */
	ArrayList<String> imagePaths = new ArrayList<String>();

	public ImageAdapter(Activity activity, ArrayList<String> imagePaths) {
		super();
		this.activity = activity;
		this.imagePaths = imagePaths;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The path is scanned first so the media store can return a content Uri for it; the share
	 * chooser is built inside the scan callback because that Uri only exists there. It goes out as
	 * EXTRA_STREAM together with the subject and a text line that includes the package name.
	 */
	public void shareFile(final String subject, final String path) {
		MediaScannerConnection.scanFile(
				activity,
				new String[] { path },
				null,
				new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String filepath, Uri uri) {
						{
							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("image/*");
							shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
							shareIntent
									.putExtra(
											Intent.EXTRA_TEXT,
											"Create by : https://play.google.com/store/apps/details?id="
													+ activity.getPackageName());
							shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
							shareIntent
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
							activity.startActivity(Intent.createChooser(
									shareIntent, "Share Video"));
						}

					}
				});
	}

	/**
	 * Decodes the file at full ARGB_8888 quality, installs it as the wallpaper, and then asks for
	 * half the screen size. For example, a 1080x1920 screen gives 540x960. If setBitmap throws an
	 * IOException, the trace is printed and no toast appears.
	 */
	private void setAsWallpaper(String text, String path) {
		WallpaperManager wallpaperManager = WallpaperManager
				.getInstance(activity);
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenHeight = metrics.heightPixels;
		int screenWidth = metrics.widthPixels;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			wallpaperManager.setBitmap(BitmapFactory.decodeFile(path, options));
			wallpaperManager.suggestDesiredDimensions(screenWidth / 2,
					screenHeight / 2);
			Toast.makeText(activity, "Wallpaper Set",
					Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return imagePaths.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder viewHolder;
		final ImageView detailImage, shareButton, setAsButton, deleteButton;

		int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;

		if (convertView == null) {

			convertView = LayoutInflater.from(activity).inflate(
					R.layout.details_list_img, parent, false);

			viewHolder = new ViewHolder();

			// The row is sized to the full screen width with a height that wraps its content, and
			// it gets 8 raw pixels of padding, not dp.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

			convertView.setPadding(8, 8, 8, 8);

			viewHolder.detailImage = convertView
					.findViewById(R.id.Iv_details_img);

			viewHolder.deleteButton = convertView
					.findViewById(R.id.Iv_deledt_img_list);

			viewHolder.shareButton = convertView
					.findViewById(R.id.Iv_share_img_list);

			viewHolder.setAsButton = convertView
					.findViewById(R.id.Iv_set_as_img_list);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		detailImage = viewHolder.detailImage;
		shareButton = viewHolder.shareButton;
		setAsButton = viewHolder.setAsButton;
		deleteButton = viewHolder.deleteButton;

		// YES shares with an empty subject. NO and Cancel have empty handlers and rely on the
		// AlertDialog closing itself after any button press.
		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("Share File...");
				builder.setMessage("Do you want to share this file?");
				builder.setIcon(R.drawable.ic_share);
				builder.setPositiveButton("YES", new ShareClickListener());
				builder.setNegativeButton("NO", new DoNothingClickListener());
				builder.setNeutralButton("Cancel", new CancelClickListener());
				builder.show();
			}

			class ShareClickListener implements
					DialogInterface.OnClickListener {
				public void onClick(final DialogInterface dialog, final int which) {
					shareFile("",imagePaths.get(position));
				}
			}

			class DoNothingClickListener implements
					DialogInterface.OnClickListener {
				public void onClick(final DialogInterface dialog, final int which) {
				}
			}

			class CancelClickListener implements DialogInterface.OnClickListener {
				public void onClick(final DialogInterface dialog, final int which) {
				}
			}
		});
		setAsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("Set As Wallpaper...");
				builder.setMessage("Do you want to Set As Wallpaper??");
				builder.setIcon(R.drawable.ic_set_as);
				builder.setPositiveButton("YES", new SetWallpaperClickListener());
				builder.setNegativeButton("NO", new CancelOnClickListener());
				builder.show();
			}
			class SetWallpaperClickListener implements DialogInterface.OnClickListener {
				public void onClick(final DialogInterface dialog, final int which) {
					// The path is read at click time using the captured position.
					setAsWallpaper("", imagePaths.get(position));
					ImageAdapter.this.notifyDataSetChanged();
				}
			}

			class CancelOnClickListener implements DialogInterface.OnClickListener {
				public void onClick(final DialogInterface dialog, final int which) {
					dialog.cancel();
				}
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("Confirm Delete...");
				builder.setMessage("Are you sure you want delete this?");
				builder.setIcon(R.drawable.ic_delete);
				builder.setPositiveButton("YES", new DeleteClickListener());
				builder.setNegativeButton("NO", new CancelDeleteListener());
				builder.show();
			}
			class DeleteClickListener implements DialogInterface.OnClickListener {
				public void onClick(final DialogInterface dialog, final int which) {
					// The file is deleted only if it exists, but the path is removed from the list
					// either way, so a file that is already gone still leaves the list. The
					// refresh that follows rebinds the rows, so the later rows pick up their
					// shifted positions. The toast appears only when the last image has been
					// removed.
					File file = new File(imagePaths.get(position));
					if (file.exists())
						file.delete();
					imagePaths.remove(position);
					ImageAdapter.this.notifyDataSetChanged();
					if (imagePaths.size() == 0) {
						Toast.makeText(activity, "No Image Found..", Toast.LENGTH_LONG).show();
					}
				}
			}

			class CancelDeleteListener implements DialogInterface.OnClickListener {
				public void onClick(final DialogInterface dialog, final int which) {
					dialog.cancel();
				}
			}
		});

		// Glide loads asynchronously into the recycled ImageView, center-cropped with a
		// cross-fade, and replaces any load still running for that view.
		Glide.with(activity).load(imagePaths.get(position)).centerCrop().crossFade()
				.into(detailImage);

		System.gc();
		return convertView;
	}
	/**
	 * Keeps the four views found once per inflated row, so a recycled row does not call
	 * findViewById again.
	 */
	static class ViewHolder {
		ImageView detailImage, shareButton, setAsButton, deleteButton;
	}
}
