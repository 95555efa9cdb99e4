/*
 * Keeps a custom word dictionary in a DAO-backed store and exposes a change timestamp. Save,
 * delete, clean and each non-empty upload call dictChange after the store call, so lastModified
 * moves to the current time in milliseconds. A client that polls lastModified can therefore spot
 * changes. Its value is "-1" until the first change after startup. Upload parses one word per line
 * as "word type frequency".
 */
package com.garralin.es.service.impl;

import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;

import com.garralin.es.dao.CustomDictDao;
import com.garralin.es.entity.CustomDictBean;
import com.garralin.es.service.CustomDictService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.web.multipart.MultipartFile;

@Service
public class CustomDictServiceImpl implements CustomDictService {

    @Resource
    private CustomDictDao customDictDao;

    /**
     * description: 词典最后一次修改时间 <br>
     */
    private volatile String lastModified = "-1";

    @Override
    public Page<CustomDictBean> query(String keyword, PageRequest pageable) {
        // A blank keyword returns an unfiltered page of all words.
        if (StrUtil.isBlank(keyword)) {
            return customDictDao.findAll(pageable);
        }
        return customDictDao.findByWordContains(keyword, pageable);
    }

    @Override
    public List<CustomDictBean> queryAll() {
        List<CustomDictBean> list = new ArrayList<>();
        // findAll yields an Iterable, so its items are copied into a list.
        customDictDao.findAll().forEach(list::add);
        return list;
    }

    @Override
    public String lastModified() {
        return lastModified;
    }

    /**
     * The field is volatile, so a lastModified call on another thread sees the latest timestamp
     * written here.
     */
    private void dictChange() {
        lastModified = String.valueOf(System.currentTimeMillis());
    }

    @Override
    public CustomDictBean save(String word, String type, int frequency) {
        CustomDictBean bean = new CustomDictBean();
        bean.setWord(word);
        bean.setType(type);
        bean.setFrequency(frequency);
        CustomDictBean save = customDictDao.save(bean);
        // The timestamp changes only after the save returns; if the DAO throws, lastModified keeps
        // its old value.
        dictChange();
        return save;
    }

    @Override
    public void delete(String id) {
        customDictDao.deleteById(id);
        dictChange();
    }

    @Override
    public int upload(MultipartFile file) {
        byte[] data;
        try {
            data = file.getBytes();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        String s = HttpUtil.getString(data, StandardCharsets.UTF_8, true);
        // 每行一个词: 单词 词性 词频
        String[] words = s.split("\\r?\\n");
        // Blank lines are dropped after trimming. All lines are parsed before anything is saved,
        // so one bad line aborts the upload with nothing stored.
        List<CustomDictBean> beans = Arrays.stream(words).map(String::trim).filter(StrUtil::isNotEmpty)
                .map(this::toDictBean).collect(Collectors.toList());
        // An empty file saves nothing, leaves the timestamp alone and returns 0.
        if (!beans.isEmpty()) {
            customDictDao.saveAll(beans);
            dictChange();
        }
        return beans.size();
    }

    @Override
    public void clean() {
        customDictDao.deleteAll();
        dictChange();
    }

    private CustomDictBean toDictBean(String s) {
        // "apple n 20" gives word apple, type n and frequency 20; "apple" alone gives type "nz"
        // and frequency 10. A non-numeric third token throws NumberFormatException, and tokens
        // after the third are ignored.
        String[] arr = s.split("\\s+");
        Assert.state(arr.length >= 1, "词典文件格式有误");
        CustomDictBean bean = new CustomDictBean();
        bean.setWord(arr[0]);
        bean.setType(arr.length > 1 ? arr[1] : "nz");
        bean.setFrequency(arr.length > 2 ? Integer.parseInt(arr[2]) : 10);
        return bean;
    }
}
