/*
 * HTTP endpoints under /upload that save uploaded files beneath the configured uploadDir and then
 * either parse their contents into maps for the client or return stored-file locations through
 * FileUploadUtil. ShpUtils parses spatial uploads and FileUnZipRar unpacks archives. For some
 * uploads, the absolute paths of the saved or extracted files are Base64-encoded and appended in
 * Redis under an id that is returned to the client as uuid. Each handler that parses or stores
 * files catches exceptions and returns a FAILURE response instead. Client file names pass through
 * fileNameOf before they become part of a path.
 */
package com.garralin.zbph.api.action;

import cn.hutool.core.util.StrUtil;

import com.garralin.base.dto.BaseObjectResponse;
import com.garralin.base.dto.BaseResponse;
import com.garralin.base.support.SnowflakeIdWorker;
import com.garralin.zbph.biz.service.base.GraphicAnalysisService;
import com.garralin.zbph.biz.supoort.FileUploadUtil;
import com.garralin.zbph.biz.supoort.ShpUtils;
import com.garralin.zbph.sys.service.RedisService;
import com.garralin.zbph.sys.support.FileUnZipRar;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@PropertySource(value = {"classpath:application-project.properties"})
@Controller
@RequestMapping("/upload")
public class UploadAction{
	
	private static final Logger log = LoggerFactory.getLogger(UploadAction.class);

	@Autowired
	RedisService redisService;
	@Autowired
	private FileUploadUtil fileUploadUtil;
	@Autowired
	private GraphicAnalysisService graphicAnalysisService;
	@Value("${project.uploadDir}")
	protected String uploadDir;
	// Comma-separated attribute names; the empty default leaves the zip branch of uploadData
	// without a field list.
	@Value("${project.xzgdfw.field:}")
	protected  String xzgdfwField;

	/**
	 * 根据上传的shp文件分析属性字段
	 * @param request
	 * @param mfiles
	 * @return
	 */
	@RequestMapping("/uploadShp.do")
    @ResponseBody
    public BaseResponse uploadShpFile(HttpServletRequest request, @RequestParam(name="file")MultipartFile[] mfiles) {
    	BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
    	try {
    		Map<String,Object> result = new HashMap<>();
    		// Each request writes into its own random folder under temp, so files with the same
    		// name from different requests do not overwrite each other.
    		File[] files = saveToDisk(mfiles, uploadDir + File.separator + "temp" + File.separator + UUID.randomUUID());
			// This id is separate from the folder name and serves only as the Redis key handed
			// back to the client.
			String uuid = UUID.randomUUID().toString();
			List<String> path = new ArrayList<>();
			for(File file : files){
				path.add(file.getAbsolutePath());
				if(file.getName().toLowerCase().endsWith(".shp")){
					List<Map<String, Object>> properties = ShpUtils.getNoGeoProperties(file.getAbsolutePath());
					result.put("properties", properties);
					// The break also ends path collection, so the cached list holds only the files
					// up to and including the first .shp, in request order.
					break;
				}
			}
			String pathStr = StringUtils.join(path, ";");
			// The joined paths are Base64-encoded, so the ";" that cachePath adds between entries
			// separates whole batches rather than single paths.
			cachePath(uuid, Base64.encodeBase64String(pathStr.getBytes("UTF-8")));
			result.put("uuid", uuid);
			baseObjectResponse.setData(result);
		} catch (Exception e) {
			e.printStackTrace();
			baseObjectResponse.setStatus("FAILURE");
			baseObjectResponse.setMessage(e.getMessage());
		}
		return baseObjectResponse;
	}

	/**
	 * 获取数据文件内容
	 * @param request
	 * @param mfile
	 * @return
	 */
	@RequestMapping(value = "/uploadData.do",method = RequestMethod.POST,consumes = "multipart/form-data")
	@ResponseBody
	public BaseResponse uploadData(HttpServletRequest request, @RequestParam(name="file")MultipartFile mfile) throws IOException {
		BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
		Map rtnMap = new HashMap();
		String dataFileName = "";
		try {
			if (mfile == null || mfile.isEmpty()) {
				return BaseResponse.buildFailuaResponse("上传的文件为空");
			}
			//获取.shp文件或zip包
			SnowflakeIdWorker worker = new SnowflakeIdWorker();
			String fileName = fileNameOf(mfile.getOriginalFilename());
			// A name without a dot gives lastIndexOf -1, and substring(-1) throws; the catch below
			// turns that into the generic coordinate-format message.
			String suffix = fileName.substring(fileName.lastIndexOf("."));
			SimpleDateFormat    sdf     =   new    SimpleDateFormat( "yyyy-MM-dd" );
			String uuid = String.valueOf(worker.nextId());
			// Layout is uploadDir/day/snowflakeId/originalName, and the snowflake id doubles as
			// the uuid returned to the client.
			String tempFileName = uploadDir + File.separator + sdf.format(new Date())  + File.separator + uuid + File.separator + fileName;
			File tempFile = new File(tempFileName);
			tempFile.getParentFile().mkdirs();
			mfile.transferTo(tempFile);
			// createPath is assigned after the suffix branches.
			String createPath = "";

			if(".txt".equalsIgnoreCase(suffix)){
				rtnMap = ShpUtils.readTxt2WKT(tempFile);
				dataFileName = fileName;
			}else if(".shp".equalsIgnoreCase(suffix)){
				rtnMap = ShpUtils.readShp2WKT(tempFileName);
				dataFileName = fileName;
			}else if (".zip".equalsIgnoreCase(suffix)) {
				// The suffix is cut from the end, e.g. ".../Parcels.zip" extracts to ".../Parcels".
				String destName = tempFileName.substring(0, tempFileName.length() - suffix.length());
				FileUnZipRar.unZipFiles(tempFileName, destName);
				File dir = new File(destName);
				String shpPath = FileUnZipRar.seachFirstFileBySuffix(dir);
				String prjPath = FileUnZipRar.seachFirstPrjBySuffix(dir);
				String cpgPath = FileUnZipRar.seachFirstCpgBySuffix(dir);
				// A zip must contain both a .shp and a .prj; the .cpg may be missing and is passed
				// on as whatever the search returned.
				if(StrUtil.isEmpty(shpPath)){
					return  BaseObjectResponse.buildFailuaResponse("压缩包中没找到有效 .shp文件！");
				}
				if(StrUtil.isEmpty(prjPath)){
					return  BaseObjectResponse.buildFailuaResponse("压缩包中缺少空间定义 .prj文件！");
				}
				//根据配置的属性字段读取属性数据
				List<String> propList  = null;
				if(StrUtil.isNotEmpty(xzgdfwField)) {
					// Spaces are removed before splitting, e.g. "DKBH, DKMC" becomes [DKBH, DKMC].
					propList = Arrays.asList(xzgdfwField.replaceAll(" ","").split(","));
				}
				rtnMap = ShpUtils.readValidShp2WKT2(shpPath,prjPath,cpgPath,propList);
				cachePath(uuid,Base64.encodeBase64String(shpPath.getBytes("UTF-8")));
				dataFileName = shpPath.substring(shpPath.lastIndexOf(File.separator) + 1);
			}else if (".rar".equalsIgnoreCase(suffix)) {
				String destName = tempFileName.substring(0, tempFileName.length() - suffix.length());
				FileUnZipRar.unRarFile(tempFileName, destName);
				File dir = new File(destName);
				String shpPath = FileUnZipRar.seachFirstFileBySuffix(dir);
				String prjPath = FileUnZipRar.seachFirstPrjBySuffix(dir);
				// Unlike the zip branch, a rar needs only a .shp, and prjPath is passed through
				// even when empty.
				if(!StrUtil.isNotBlank(shpPath)){
					return BaseObjectResponse.buildFailuaResponse("不是有效的shp文件");
				}
				cachePath(uuid,Base64.encodeBase64String(shpPath.getBytes("UTF-8")));
				rtnMap = ShpUtils.readShp2WKT2(shpPath,prjPath);
				dataFileName = shpPath.substring(shpPath.lastIndexOf(File.separator) + 1);
			}else if (".xlsx".equalsIgnoreCase(suffix)||".xls".equalsIgnoreCase(suffix)) {
				// Excel results leave dataFileName empty and cache no path. A suffix matching no
				// branch keeps the empty map, so only uuid, fileName and createPath are returned.
				rtnMap = ShpUtils.readExcel2Wkt(tempFile);
			}

			// Strips as many leading characters as uploadDir has, e.g. uploadDir "/data" and
			// "/data/day/7/a.shp" give "/day/7/a.shp".
			createPath = tempFile.getAbsolutePath().substring(uploadDir.length());
			rtnMap.put("uuid", uuid);
			rtnMap.put("fileName", dataFileName);
			rtnMap.put("createPath", createPath);
		} catch (Exception e) {
			e.printStackTrace();
			String errMsg = e.getMessage();
			// The message must contain "LinearRing" after its first character (indexOf > 0); every
			// other error, including one with a null message, gets the generic text.
			if(errMsg != null && errMsg.indexOf("LinearRing")>0){
				errMsg = "面状图形坐标有不封闭情况，请核实！";
			}else{
				errMsg = "坐标格式有误、解析失败，请核实！";
			}
			return BaseObjectResponse.buildFailuaResponse(errMsg);
		}
		// The ShpUtils readers can report failure inside their map; a status of FAILURE is turned
		// into a failure response carrying that map's message.
		if(rtnMap!=null&&"FAILURE".equals(String.valueOf(rtnMap.get("status")))){
			String msg = rtnMap.get("message").toString();
			return BaseObjectResponse.buildFailuaResponse(msg);
		}
		baseObjectResponse.setData(rtnMap);
		return baseObjectResponse;
	}

	/**
	 * 上传文件，获取文件地址
	 * @param request
	 * @param mfile
	 * @return
	 */
	@RequestMapping("/uploadOne.do")
	@ResponseBody
	public BaseResponse uploadOneFile(HttpServletRequest request, @RequestParam(name="file")MultipartFile mfile) {
		BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
		try {
			Map<String,Object> result = new HashMap<>();
			String uuid = UUID.randomUUID().toString();
			result.put("createPath", fileUploadUtil.upload(mfile));
			result.put("uuid", uuid);
			baseObjectResponse.setData(result);
		} catch (Exception e) {
			e.printStackTrace();
			baseObjectResponse.setStatus("FAILURE");
			baseObjectResponse.setMessage(e.getMessage());
		}
		return baseObjectResponse;
	}

	/**
	 * 获取文件下载地址
	 * @param path
	 * @return
	 */
	@GetMapping("/getUrl.do")
	@ResponseBody
	public BaseResponse getUrl(@RequestParam String path) {
		BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
		baseObjectResponse.setData(fileUploadUtil.downloadUrl(path));
		return baseObjectResponse;
	}

	/**
	 * 批量获取文件下载地址
	 * @param map
	 * @return
	 */
	@PostMapping("/getBatchUrl.do")
	@ResponseBody
	public BaseResponse getBatchUrl(@RequestBody Map<String,String> map) {
		BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
		baseObjectResponse.setData(fileUploadUtil.batchDownloadUrl(map));
		return baseObjectResponse;
	}

	@RequestMapping(value = "/GraphicAnalysis.do",method = RequestMethod.POST,consumes = "multipart/form-data")
	@ResponseBody
	public BaseResponse GraphicAnalysis(HttpServletRequest request, @RequestParam(name="file")MultipartFile mfile,String type) {
		BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
		try {
			baseObjectResponse.setData(graphicAnalysisService.analysis(mfile, type));
		} catch (Exception e) {
			// Unlike the other handlers, this one does not print the stack trace; only the
			// exception message reaches the client.
			return BaseObjectResponse.buildFailuaResponse(e.getMessage());
		}
		return baseObjectResponse;
	}

	/**
	 * 将上传的文件保存至文件系统
	 * @param files
	 * @param destFolder
	 * @return
	 * @throws Exception
	 */
	private File[] saveToDisk(MultipartFile[] files, String destFolder) throws Exception{
		File destDir = new File(destFolder);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		// Output order matches input order, which uploadShpFile relies on when it picks the first
		// .shp.
		File[] destFiles = new File[files.length];
		for(int i = 0;i< files.length;i++){
			MultipartFile file = files[i];
			String fileName = fileNameOf(file.getOriginalFilename());
			String fileFullName = destDir + File.separator + fileName;
			File dest = new File(fileFullName);
			file.transferTo(dest);
			destFiles[i] = dest;
		}
		return destFiles;
	}

	/**
	 * 取上传文件名中的文件名部分（去掉客户端可能带上的目录）
	 * @param originalFilename
	 * @return
	 * @throws IOException
	 */
	private static String fileNameOf(String originalFilename) throws IOException {
		// Keeps the text after the last "/" or "\", e.g. "C:\dir\a.shp" gives "a.shp". With no
		// separator, max(-1,-1)+1 is 0 and the whole name is kept.
		String name = originalFilename.substring(Math.max(originalFilename.lastIndexOf('/'), originalFilename.lastIndexOf('\\')) + 1);
		// A name ending in a separator, or equal to "." or "..", is rejected so it cannot point at
		// a folder.
		if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
			throw new IOException("无效的文件名: " + originalFilename);
		}
		return name;
	}

	/**
	 * 将本次任务的文件地址追加到redis
	 * @param key
	 * @param val
	 */
	private synchronized void cachePath(String key, String val){
		try {
			String old = redisService.get(key);
			// Later values for the same key are appended after ";", and each write resets the
			// expiry to 6000.
			String nowVal = (old == null?"":old + ";") + val;
			redisService.set(key, nowVal,6000l);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
