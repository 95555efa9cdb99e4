package com.garralin.es.service;

import com.garralin.es.entity.CustomDictBean;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.web.multipart.MultipartFile;

/**
 * Custom dictionary words, each with word type and frequency; in CustomDictServiceImpl every write
 * changes lastModified, and upload returns the number of words parsed.
 */
public interface CustomDictService {

    /**
     * description: 查询词典数据<br>
     *
     * @param keyword  关键字
     * @param pageable 分页
     */
    Page<CustomDictBean> query(String keyword, PageRequest pageable);

    /**
     * description: 查询所有词典数据<br>
     */
    List<CustomDictBean> queryAll();

    /**
     * description: 词典最后修改时间<br>
     */
    String lastModified();

    /**
     * description: 保存自定义词典<br>
     */
    CustomDictBean save(String word, String type, int frequency);

    /**
     * description: 移除自定义词典<br>
     *
     * @param id 自定义词典id
     */
    void delete(String id);

    /**
     * description: 上传词典文件(单词 词性 词频) <br>
     */
    int upload(MultipartFile file);

    /**
     * description: 删除所有自定义词 <br>
     */
    void clean();

}
