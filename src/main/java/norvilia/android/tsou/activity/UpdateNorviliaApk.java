/*
 * Checks the server for a newer build and, if the user agrees, downloads the package and opens it.
 * The constructor starts CheckTask at once. Its background step fills the shared MyThread fields,
 * and its result step compares the server code with the installed one. Agreeing starts
 * DownloadTask with the package name read from MyThread. DownloadTask streams the file to external
 * storage and passes it to the installer. Both tasks use the single progressDialog field, which
 * each one shows before its work and dismisses afterwards.
 */
package norvilia.android.tsou.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.g2.thread.MyThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import norvilia.android.tsou.config.ConfigManager;
import norvilia.android.tsou.tuils.Utils;
import norvilia.android.tsou.util.UrlConnect;
import norvilia.android.tsou.util.UtlJson;

import welrono.protocol.Protocol;

/**
 * 软件更新：构造时在后台询问服务器的版本（Ver_Android）。比本机 versionCode 新时询问用户，
 * 同意后把安装包下载到 SD 卡再交给安装程序；不新时告诉用户已是最新版本。
 */
public class UpdateNorviliaApk {

	private Context context;
	private MyThread myThread = MyThread.getMyThread();
	private ProgressDialog progressDialog;

	public UpdateNorviliaApk(Context context) {
		this.context = context;
		// Call this on the UI thread, because onPreExecute shows a dialog on the thread that calls
		// execute.
		new CheckTask().execute();
	}

	// 检查服务器版本，结果在 MyThread 的 g2ValueCode、g2UpdateName
	class CheckTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(context, null,
					context.getString(R.string.sending_request));
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// A false result leads to the error toast. On success, onPostExecute reads the version
			// code left in MyThread.
			return UtlJson.getServerVersion(Protocol.url_Interface
					+ "Ver_Android?cid=3");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			if (!result) {
				Toast.makeText(context, R.string.update_error,
						Toast.LENGTH_SHORT).show();
			} else if (myThread.g2ValueCode > Utils.getAppVersionCode(context)) {
				new AlertDialog.Builder(context)
						.setTitle(R.string.software_update)
						.setPositiveButton(R.string.determine,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// The package name is read from MyThread when the button
										// is pressed.
										new DownloadTask()
												.execute(myThread.g2UpdateName);
									}
								}).setNegativeButton(R.string.cancel, null)
						.show();
			} else {
				new AlertDialog.Builder(context).setTitle(R.string.check_update)
						.setMessage(R.string.no_update)
						.setPositiveButton(R.string.determine, null).show();
			}
		}
	}

	// 下载安装包到 SD 卡的 norvilia/update/ 下，完成后打开安装程序
	class DownloadTask extends AsyncTask<String, Void, File> {

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(context, null,
					context.getString(R.string.sending_del));
		}

		@Override
		protected File doInBackground(String... apkName) {
			File dir = new File(Environment.getExternalStorageDirectory(),
					ConfigManager.APP_FOLDER + "/" + ConfigManager.UPDATE_FILE);
			File file = new File(dir, apkName[0]);
			InputStream in = null;
			OutputStream out = null;
			try {
				// The result of mkdirs is ignored. If the folder cannot be made, FileOutputStream
				// throws and the catch below handles it.
				dir.mkdirs();
				HttpURLConnection conn = (HttpURLConnection) new URL(
						UrlConnect.urlStr + apkName[0]).openConnection();
				conn.setConnectTimeout(5000);
				// Returning here on a non-200 status comes before the file is opened, so no empty
				// file is left behind.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				in = conn.getInputStream();
				out = new FileOutputStream(file);
				byte[] buff = new byte[1024];
				int len;
				while ((len = in.read(buff)) != -1) {
					out.write(buff, 0, len);
				}
				// The stream is closed here, so a failed close still reaches the catch and deletes
				// the file. It is then set to null so finally does not close it again.
				out.close();
				out = null;
				return file;
			} catch (IOException e) {
				e.printStackTrace();
				// Removes a partial download so that an incomplete package never reaches
				// onPostExecute.
				file.delete();
				return null;
			} finally {
				try {
					if (in != null)
						in.close();
					if (out != null)
						out.close();
				} catch (IOException e) {
				}
			}
		}

		@Override
		protected void onPostExecute(File file) {
			progressDialog.dismiss();
			// Null means the download failed for any of the reasons above.
			if (file == null) {
				Toast.makeText(context, R.string.update_error,
						Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}
}
