package com.garralin.zbph.api.config;

import java.io.File;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 本地存储（project.upload.type 非 minio）时，以 /resource/upload/** 提供 project.uploadDir 下的文件，
 * project.share.endpoint 指向此处，上传文件的地址即 endpoint + 相对路径。
 */
@Configuration
public class ShareFileConfig implements WebMvcConfigurer {

    @Value("${project.uploadDir}")
    private String uploadDir;

    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        // A relative uploadDir is resolved against the working directory. File.toURI adds a
        // trailing slash only for an existing directory, so a missing "upload" under /work gives
        // file:/work/upload, which the next line turns into file:/work/upload/.
        String location = new File(uploadDir).getAbsoluteFile().toURI().toString();
        registry.addResourceHandler("/resource/upload/**")
                .addResourceLocations(location.endsWith("/") ? location : location + "/");
    }
}
