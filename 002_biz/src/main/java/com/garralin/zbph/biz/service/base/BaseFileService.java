/*
 * Keeps BaseFile records in step with files stored under uploadDir. Uploads copy a file from
 * outside uploadDir into a year/month/random-UUID folder, delete the source, and save a BaseFile
 * whose createPath is the path relative to uploadDir; saveUUIDFiles instead resolves paths from
 * Redis, moves each file's folder from temp to result and saves the given entities. Deleting a
 * file by id removes its BaseFileDownload rows first, and downLoadFile writes one such row per
 * call. findPages turns stored paths into download URLs through FileUploadUtil before returning
 * them.
 */
package com.garralin.zbph.biz.service.base;

import com.alibaba.fastjson.JSONObject;
import com.garralin.base.support.QueryParamUtil;
import com.garralin.base.support.QuerySpecification;
import com.garralin.zbph.biz.dao.base.IBaseFileDao;
import com.garralin.zbph.biz.dao.base.IBaseFileDownloadDao;
import com.garralin.zbph.biz.domain.base.BaseFile;
import com.garralin.zbph.biz.domain.base.BaseFileDownload;
import com.garralin.zbph.biz.supoort.FileUploadUtil;
import com.garralin.zbph.sys.domain.SysUser;
import com.garralin.zbph.sys.service.RedisService;
import com.garralin.zbph.sys.support.FileTypeUtils;
import com.garralin.zbph.sys.support.FileUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @Description: 文件Service
 */
@Service
public class BaseFileService {
    /**
     * Maps each upload uuid to a full file path; read only by saveUUIDFiles.
     */
    @Autowired
    RedisService redisService;
    /**
     * Root of stored files: createPath values are relative to it, stripped by text replace in
     * uploadFile and by character count in saveUUIDFiles.
     */
    @Value("${project.uploadDir}")
    protected String uploadDir;
    @Autowired
    private IBaseFileDao iBaseFileDao;
    @Autowired
    private IBaseFileDownloadDao iBaseFileDownloadDao;

    //模板文件夹路径
    @Value("${project.templateDir}")
    protected String templateDir;

    /**
     * Used only by findPages to turn stored paths into download URLs.
     */
    @Autowired
    private FileUploadUtil fileUploadUtil;

    /**
     * 保存文件
     *
     * @param baseFile
     * @return
     */
    @Transactional(rollbackFor = Exception.class)
    public BaseFile saveBaseFile(BaseFile baseFile) {
        return iBaseFileDao.save(baseFile);
    }

    @Transactional(rollbackFor = Exception.class)
    public Iterable<BaseFile> saveBaseFile(List<BaseFile> baseFiles) {
        return iBaseFileDao.saveAll(baseFiles);
    }

    /**
     * 删除文件
     *
     * @param ids
     */
    @Transactional(rollbackFor = Exception.class)
    public void delBaseFile(String... ids) {
        // No ids throws ArrayIndexOutOfBoundsException; each id goes through delete, so its
        // download rows are removed too, all in one transaction.
        if (ids.length > 1) {
            for (String tmp : ids) {
                delete(tmp);
            }
        } else {
            delete(ids[0]);
        }
    }

    @Transactional(rollbackFor = Exception.class)
    public void delete(String id) {
        // Download rows go first; rollbackFor covers checked exceptions, so a failed file delete
        // also undoes them.
        iBaseFileDownloadDao.deleteByFileId(id);
        iBaseFileDao.deleteById(id);
    }

    /**
     * 根据relationId和relationType删除文件
     *
     * @param relId
     * @param relType
     */
    @Transactional(rollbackFor = Exception.class)
    public void deleteByRelationIdAndRelationType(String relId, String relType) {
        List<BaseFile> list = iBaseFileDao.findByRelationIdAndRelationType(relId, relType);
        for (BaseFile baseFile : list) {
            // Deletes one by one through delete so each file's download rows are cleared as well.
            this.delete(baseFile.getId());
        }

    }

    /**
     * 根据relationId删除文件
     *
     * @param relationId
     */
    @Transactional(rollbackFor = Exception.class)
    public void deleteByRelationId(String relationId) {
        iBaseFileDao.deleteByRelationId(relationId);
    }

    @Transactional(rollbackFor = Exception.class)
    public void deleteByRelationIds(List<String> relationIds) {
        iBaseFileDao.deleteByRelationIds(relationIds);
    }

    @Transactional(rollbackFor = Exception.class)
    public void deleteByRelationIds(List<String> relationIds, String relationType) {
        // Same as the list form but restricted to one relationType.
        iBaseFileDao.deleteByRelationIds(relationIds, relationType);
    }

    /**
     * 条件查询
     *
     * @param filterParam
     * @param sortParam
     * @return
     */
    public List<BaseFile> findAll(String filterParam, String sortParam) {
        // Unlike findPages, returns stored createPath values unchanged and without paging.
        return iBaseFileDao.findAll((Specification) new QuerySpecification(filterParam), QueryParamUtil.parseSortParams(sortParam));
    }

    /**
     * 根据id查找
     *
     * @param id
     * @return
     */
    public BaseFile findById(String id) {
        return iBaseFileDao.findBaseFileById(id);
    }

    /**
     * 分页查询
     *
     * @param filterParam
     * @param sortParam
     * @param page
     * @param size
     * @return
     */
    public Page<BaseFile> findPages(String filterParam, String sortParam, int page, int size) {
        Page<BaseFile> results = iBaseFileDao.findAll(
                (Specification) new QuerySpecification(filterParam),
                PageRequest.of(page, size, QueryParamUtil.parseSortParams(sortParam))
        );

        // Rewrites createPath on each entity of the page to fileUploadUtil.downloadUrl's result,
        // so callers get that value instead of the stored relative path.
        List<BaseFile> baseFiles = results.getContent();
        for (BaseFile baseFile : baseFiles) {
            String path = baseFile.getCreatePath();
            path = fileUploadUtil.downloadUrl(path);
            baseFile.setCreatePath(path);
        }

        return results;
    }


    /**
     * 上传文件
     *
     * @param file
     * @param relationId
     * @param relationType
     * @param user
     * @param mediaType
     * @return
     */
    public BaseFile uploadFile2(File file, String relationId, String relationType, SysUser user, String mediaType) {
        // uploadFile has already saved once. This saves again with the media type set. uploadFile
        // throws on failure, so no media type is set then.
        BaseFile baseFile = this.uploadFile(file, relationId, relationType, user);
        baseFile.setMediaType(mediaType);
        return iBaseFileDao.save(baseFile);
    }

    /**
     * 上传文件至本地，一些处理，创建baseFile实体，并存入数据库
     *
     * @param file
     * @param relationId
     * @param relationType
     * @param user
     * @return
     */
    public BaseFile uploadFile(File file, String relationId, String relationType, SysUser user) {
        // Any exception is printed and rethrown wrapped in an IllegalStateException.
        BaseFile result = null;
        try {
            File targetFile = file;   //最终存储的文件
            String name = file.getName();
            // Name and length are read before the source may be deleted below, after which
            // File.length would return 0.
            Long length = file.length();
            // Its absolute path is used twice: the contains test decides whether the file is
            // moved, and replace strips it to get the relative path.
            File uploadDirFile = new File(uploadDir);

//            判断文件是否已在上传目录中，不在则移入
            if (!file.getAbsolutePath().contains(uploadDirFile.getAbsolutePath())) {
                Calendar calendar = Calendar.getInstance();
                // Calendar.MONTH is zero-based, hence the +1; months are not zero-padded, so March
                // gives folder "3" and storePath becomes separator, year, separator, 3, separator,
                // uuid, separator.
                String year = calendar.get(Calendar.YEAR) + "";
                String month = (calendar.get(Calendar.MONTH) + 1) + "";
                // A fresh UUID folder per upload keeps two files with the same name from
                // overwriting each other.
                UUID uuid = UUID.randomUUID();
                String storePath = File.separator + year + File.separator + month + File.separator + uuid + File.separator;
                String upFilePath = uploadDir + storePath;
                File filedir = new File(upFilePath);
                if (!filedir.exists()) {
                    filedir.mkdirs();
                }
                File copiedFile = new File(upFilePath, name);
                // Copy then delete moves the file; copyInputStreamToFile closes the input stream
                // once the copy finishes.
                FileUtils.copyInputStreamToFile(new FileInputStream(file), copiedFile);  //复制文件
                file.delete();  //删除文件
                targetFile = copiedFile;
            }

            BaseFile baseFile = new BaseFile();
            // A null user is stored as an empty uploader id.
            if (user != null) {
                baseFile.setUploadEmplId(user.getId());
            } else {
                baseFile.setUploadEmplId("");
            }
            // E.g. uploadDir /data/up and file /data/up/Y/3/U/a.JPG give /Y/3/U/a.JPG, keeping the
            // leading separator.
            String path = targetFile.getAbsolutePath().replace(uploadDirFile.getAbsolutePath(), "").trim();
            // Text after the last dot, lower-cased, so "jpg" here; a path with no dot makes
            // lastIndexOf return -1, and the whole path lower-cased is used.
            String suffix = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
            String thumbPath = null;  //TODO 缩略图未处理

            baseFile.setCreatePath(path);
            baseFile.setRelationId(relationId);
            baseFile.setFileName(name);
            // Size in bytes as a double, from the length read before any move.
            baseFile.setFileSize(Double.parseDouble(length.toString()));
            baseFile.setRelationType(relationType);
            baseFile.setFileType(getFileType(name));
            baseFile.setFileFormat(suffix);
            baseFile.setUploadTime(new Date());
            if (StringUtils.isNotBlank(thumbPath)) {
                baseFile.setThumbPath(thumbPath.replace(uploadDirFile.getAbsolutePath(), ""));
            }

            result = iBaseFileDao.save(baseFile);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("文件上传失败", e);
        }
        return result;
    }

    /**
     * Returns 3 when FileTypeUtils.isVedioFile matches, checked first, else 2 for .mp3, 4 for
     * .pdf, otherwise 1; endsWith is case-sensitive, so "a.PDF" gives 1 unless the video check
     * accepts it.
     */
    public Integer getFileType(String name) {
        Integer type = 1;
        if (FileTypeUtils.isVedioFile(name)) {
            type = 3;
        } else if (name.endsWith(".mp3")) {
            type = 2;
        } else if (name.endsWith(".pdf")) {
            type = 4;
        }
        return type;
    }

    /**
     * 文件下載，并记录
     *
     * @param fileId
     * @param userId
     * @return
     */
    public BaseFile downLoadFile(String fileId, String userId) {
        // A download row is saved whether or not the lookup found a file; any exception is printed
        // and swallowed, returning the looked-up file, or null if the lookup itself threw.
        BaseFile baseFile = null;
        try {
            baseFile = iBaseFileDao.findBaseFileById(fileId);
            //保存下载记录
            BaseFileDownload baseFileDownload = new BaseFileDownload();
            baseFileDownload.setFileId(fileId);
            baseFileDownload.setDownloadEmplId(userId);
            baseFileDownload.setDownloadTime(new Date());
            iBaseFileDownloadDao.save(baseFileDownload);
            return baseFile;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseFile;
    }

    /**
     * @param relationId
     * @param fileList
     * @param user
     * @return
     * @throws IOException
     */

    public List<BaseFile> saveUUIDFiles(String relationId, List<BaseFile> fileList, List<String> uuids, SysUser user) throws IOException {
        // uuids and fileList pair up by index, so fileList needs at least uuids.size() entries;
        // files are moved before the single saveAll, so a failure partway leaves moved files with
        // no saved records.
        for (int i = 0; i < uuids.size(); i++) {
            String uuid = uuids.get(i);
            String filePath = redisService.get(uuid);  //完整路径
            File file = new File(filePath);
            // Every "temp" in the parent path is replaced, e.g. /data/up/temp/k becomes
            // /data/up/result/k.
            String destFolder = file.getParent().replace("temp", "result");  //替换了temp,临时文件唯一，直接这么复制了
            // Copies everything in the parent folder, not just this file, and only then deletes
            // that folder.
            FileUtils2.copyDir(file.getParent(), destFolder);
            FileUtils2.delFile(file.getParentFile());
            String destPath = destFolder + File.separator + file.getName();
            // Strips uploadDir by length, so destPath must start with uploadDir exactly as
            // configured: /data/up/result/k/a.png gives /result/k/a.png.
            String relationPath = destPath.substring(uploadDir.length());  //记录存储路径

            BaseFile baseFile = fileList.get(i);
            baseFile.setRelationId(relationId);
            baseFile.setCreatePath(relationPath);
            baseFile.setUploadEmplId(user.getId());
            baseFile.setUploadTime(new Date());
        }
        fileList = (List<BaseFile>) iBaseFileDao.saveAll(fileList);
        return fileList;
    }


    /**
     * 将中文key的坐标信息转换为对应的英文key
     *
     * @param origin
     * @return
     */

    public JSONObject convertHJUpPropName(JSONObject origin) {
        JSONObject target = new JSONObject();
        // Only the five listed keys are kept, renamed to their codes; any other key is dropped,
        // e.g. {坐标系: A, 其他: B} becomes {srcname: A}.
        for (String key : origin.keySet()) {
            String newKey = null;
            if ("坐标系".equals(key)) {
                newKey = "srcname";
            } else if ("几度分带".equals(key)) {
                newKey = "degress";
            } else if ("投影类型".equals(key)) {
                newKey = "protype";
            } else if ("带号".equals(key)) {
                newKey = "degressno";
            } else if ("精度".equals(key)) {
                newKey = "greenwich";
            }
            if (newKey != null) {
                target.put(newKey, origin.get(key));
            }
        }

        return target;
    }

    /**
     * 搜索模板文件列表
     *
     * @param fileName
     * @return
     */

    public List<File> searchTemplateFile(String fileName) {
        List<File> files = new ArrayList<>();
        // FileUtils2.findFiles adds matches under templateDir to the list passed in, which starts
        // empty.
        FileUtils2.findFiles(templateDir, fileName, files);
        return files;
    }

    /**
     * @param relationId
     * @return
     */

    public List<BaseFile> findByRelationId(String relationId, String relateType) {
        return iBaseFileDao.findByRelationIdAndRelationType(relationId, relateType);
    }

    public List<BaseFile> findByRelationId(String relationId) {
        return iBaseFileDao.findByRelationId(relationId);
    }


    /**
     * Fills file fields from createPath without saving: for createPath /Y/3/U/a.Pdf where / is the
     * separator, name is a.Pdf, format pdf, and type 1 because the .pdf check is case-sensitive,
     * unless the video check matches.
     */
    public BaseFile fileManage(BaseFile baseFile, SysUser user) {
        String path = baseFile.getCreatePath();
        if (user != null) {
            baseFile.setUploadEmplId(user.getId());
        } else {
            baseFile.setUploadEmplId("");
        }
        // Splits on File.separator, so a path written with the other separator yields the whole
        // path as the name.
        int index = path.lastIndexOf(File.separator);
        String name = path.substring(index + 1);
        baseFile.setFileName(name);  //原始文件名
        baseFile.setUploadTime(new Date());
        baseFile.setFileType(getFileType(name));
        baseFile.setFileFormat(path.substring(path.lastIndexOf(".") + 1).toLowerCase());
        return baseFile;
    }

    /**
     * 保存封面，先删除原来的，再保存新的
     *
     * @param baseFiles
     */

    public void saveCover(List<BaseFile> baseFiles) {
        // Only entries with an empty id are kept; for each, existing rows with its relationId and
        // relationType are deleted before all kept entries are saved, so no entry saved here is
        // removed by a delete in the same call.
        baseFiles = baseFiles.stream().filter(f -> StringUtils.isEmpty(f.getId())).collect(Collectors.toList());
        for (BaseFile f : baseFiles) {
            iBaseFileDao.deleteByRelationIdAndRelationType(f.getRelationId(), f.getRelationType());
        }
        iBaseFileDao.saveAll(baseFiles);
    }
}
