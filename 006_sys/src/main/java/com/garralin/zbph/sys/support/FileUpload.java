package com.garralin.zbph.sys.support;

import com.garralin.zbph.sys.service.RedisService;

import java.io.File;
import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class FileUpload {
	@Autowired
	RedisService redisService;
	@Value("${project.uploadDir}")
	protected String uploadDir; //上传路径

	/**
	 * Every occurrence of uploadDir is removed from the stored path, e.g. "/data/up/a/b.png" with
	 * uploadDir "/data/up" gives "/a/b.png".
	 */
	public String getRelationPath(String uuid){
		String filePath = redisService.get(uuid); //根据uuid获取文件路径
		String relPath =filePath.replace(uploadDir,"");//文件相对路径
		return relPath;
	}

	/*
	deleteTemp为true时，会删除临时文件夹
	 */
	public String moveTempFile(String uuid,Boolean deleteTemp) throws IOException {
		String tempPath = redisService.get(uuid); //根据uuid获取文件路径
		File file = new File(tempPath);
		// Every "temp" in the parent path below uploadDir becomes "result", not just the last folder name; the
		// whole parent folder is copied.
		String destFolder=file.getParent().substring(0,uploadDir.length())+file.getParent().substring(uploadDir.length()).replace("temp","result");
		//复制到正式文件夹
		FileUtils2.copyDir(file.getParent(),destFolder);
		if(deleteTemp){
			//删除temp文件
			FileUtils2.delFile(file.getParentFile());
		}
		String destPath=destFolder+File.separator+file.getName();
		// Assumes destFolder still starts with uploadDir.
		return destPath.substring(uploadDir.length());
	}



}
