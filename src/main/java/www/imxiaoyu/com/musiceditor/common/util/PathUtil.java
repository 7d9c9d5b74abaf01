/*
 * Builds the app's folder layout under the external storage root and makes sure it exists on disk.
 * The constructor derives every path from the root plus folder names read from string resources.
 * It creates the missing folders one level at a time, then folds an older mix folder into the
 * order folder. Callers read the finished paths through the getters. The subfolder paths are
 * computed only in the constructor.
 */
package www.imxiaoyu.com.musiceditor.common.util;

import android.content.Context;
import android.os.Environment;

import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;

/*
 * 路径
 */
public class PathUtil {
	// 软件的主目录
	private String path;


	// 主目录（我的剪辑）
	private String musicEditorPath;
	// 音频裁剪
	private String musicCutEditorPath;
	// 音频合成
	private String musicComposeEditorPath;
	// 混音列表
	private String musicMixEditorPath;
	// 音频转换
	private String musicTransEditorPath;
    // 序列编辑
	private String musicOrderPath;
	// 临时缓存
	private String musicCacheEditorPath;
	// 我的视频
	private String musicMyVideoPath;
	
	/**
	 * Folder names come from string resources, so changing those strings points the app at
	 * different folders on disk.
	 */
	public PathUtil(Context context){

		// 存储位置
		path = sdInternalPath();
		// 设置主目录
		musicEditorPath =  path + File.separator + StringUtils.get(R.string.my_edit);
		// 音频裁剪
		musicCutEditorPath = musicEditorPath + File.separator + StringUtils.get(R.string.cut_music);
		// 音频合成
		musicComposeEditorPath = musicEditorPath + File.separator + StringUtils.get(R.string.composition_music);
		// 混音列表
		musicMixEditorPath = musicEditorPath + File.separator + StringUtils.get(R.string.mix_music_lib);
		// 音频转换
		musicTransEditorPath = musicEditorPath + File.separator + StringUtils.get(R.string.conversion);
		// 混并
		musicOrderPath = musicEditorPath + File.separator + StringUtils.get(R.string.mix_music);

		// 临时缓存目录
		musicCacheEditorPath = musicEditorPath + File.separator + "cache";

		musicMyVideoPath = musicEditorPath + File.separator + StringUtils.get(R.string.video);


		// 要检测的目录数组
		List<String> listPath = new ArrayList<String>();
		// Order matters here: mkdir creates only the last level of a path, so the root and then
		// the main folder are added before the folders inside them.
		listPath.add(this.path);
		listPath.add(this.musicEditorPath);
		listPath.add(this.musicCutEditorPath);
		listPath.add(this.musicComposeEditorPath);

		// The mix folder is not in this list, so it is never created here; it is only checked and
		// removed below.
		listPath.add(this.musicTransEditorPath);
		listPath.add(this.musicOrderPath);
		listPath.add(this.musicCacheEditorPath);
		listPath.add(this.musicMyVideoPath);

		// 检测目录
		int indexi = 0;
		int lengthi = listPath.size();
		while (indexi < lengthi) {
			// 找到文件
			File fileEdit = new File(listPath.get(indexi));

			// 不存在就创建
			if (!fileEdit.exists()){
				fileEdit.mkdir();
			}

			indexi ++;
		}

		// 混音列表有东西，说明之前没有混音移动到混并里
		{
			// 找到文件
			boolean mixBln = new File(this.musicMixEditorPath).exists();
			
			// If a mix folder is found, any files in it are first moved into the order folder. The
			// folder is then deleted whether or not it held files, so this runs at most once per
			// leftover folder.
			if(mixBln){
				
				// 混音列表文件下的文件数
				int mixBlnCount =	MyFileUtils.getFileCount(this.musicMixEditorPath);
				
				// 有文件一个或一个以上，说明是之前没有混并，没有移动混并
				if(mixBlnCount > 0){
					
					MyFileUtils.moveFolder(this.musicMixEditorPath, this.musicOrderPath);
				}
				MyFileUtils.deleteDir(this.musicMixEditorPath);
			}
		}
	}
	
	
	/**
	 * 获取内部存储区路径
	 */
	static public String sdInternalPath(){
		// Returns the root of the device's external storage, which every other path in this class
		// is built on.
		return Environment.getExternalStorageDirectory().getPath();
	}
	
	/**
	 * @return the musicCacheEditorPath
	 */
	public String getMusicCacheEditorPath() {
		return musicCacheEditorPath;
	}
	/**
	 * @return the musicComposeEditorPath
	 */
	public String getMusicComposeEditorPath() {
		return musicComposeEditorPath;
	}
	/**
	 * @return the musicCutEditorPath
	 */
	public String getMusicCutEditorPath() {
		return musicCutEditorPath;
	}
	/**
	 * @return the musicEditorPath
	 */
	public String getMusicEditorPath() {
		return musicEditorPath;
	}
	/**
	 * @return the musicMyVideoPath
	 */
	public String getMusicMyVideoPath() {
		return musicMyVideoPath;
	}
	/**
	 * @return the musicOrderPath
	 */
	public String getMusicOrderPath() {
		return musicOrderPath;
	}
	/**
	 * @return the musicTransEditorPath
	 */
	public String getMusicTransEditorPath() {
		return musicTransEditorPath;
	}




	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}




	/**
	 * @param path the path to set
	 */
	public void setPath(String path) {
		// Replaces only the root; the subfolder paths built in the constructor still point under
		// the old root.
		this.path = path;
	}
}
