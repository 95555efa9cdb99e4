/*
 * Turns uploaded files, zip archives, local or SMB directory trees and database rows into
 * documents, then stores them through the document DAO or bulk-indexes them into the "documents"
 * Elasticsearch index. Text extraction goes through forContent. Images go to OCR. Other files go
 * to Tika, and PDFs, or files Tika yields nothing for, fall back to PDF text parsing and then
 * per-page OCR. Directory walks gather the file list first, then collectBeans extracts every file
 * on the shared executor before one saveAll. Long imports (saveDocs, bulk) run on the executor
 * under a job id from JobService, and that job is finished whether the work succeeds or throws.
 */
package com.garralin.es.service.impl;

import cn.hutool.core.img.ImgUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.ZipUtil;
import cn.hutool.json.JSONUtil;
import cn.hutool.log.StaticLog;
import cn.hutool.system.SystemUtil;

import com.garralin.base.config.BaseConfig;
import com.garralin.base.database.DbConfigDTO;
import com.garralin.base.database.DbType;
import com.garralin.base.helper.FileHelper;
import com.garralin.base.util.BaseUtil;
import com.garralin.es.config.FieldDefaultConfig;
import com.garralin.es.constant.ObjectType;
import com.garralin.es.dao.DocumentDao;
import com.garralin.es.dto.FieldsMapping;
import com.garralin.es.dto.PdfPage;
import com.garralin.es.dto.PdfParseResult;
import com.garralin.es.entity.DocumentBean;
import com.garralin.es.service.DocumentService;
import com.garralin.es.service.JobService;
import com.garralin.es.util.JdbcUtil;
import com.garralin.es.util.PdfUtil;
import com.garralin.es.util.SmbUtil;
import com.garralin.es.util.TikaUtil;
import com.garralin.ocr.helper.OcrHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.annotation.Resource;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import org.jetbrains.annotations.Nullable;
import org.springframework.beans.BeanUtils;
import org.springframework.data.elasticsearch.core.ElasticsearchRestTemplate;
import org.springframework.data.elasticsearch.core.mapping.IndexCoordinates;
import org.springframework.data.elasticsearch.core.query.IndexQuery;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.web.multipart.MultipartFile;

/**
 * @description 文档服务服务类
 */
@Service
public class DocumentServiceImpl implements DocumentService {


    /**
     * Keys looked up in, and written to, each row map in buildIndexQuery before the map is
     * serialized as the indexed source.
     */
    private static final String ID = "id";
    private static final String TYPE = "type";
    private static final String PATH = "path";
    private static final String NAME = "name";
    private static final String CONTENT = "content";


    @Resource
    private DocumentDao documentDao;

    @Resource
    private ElasticsearchRestTemplate restTemplate;

    /**
     * Shared pool that runs background imports, the per-file extraction tasks in collectBeans and
     * the deferred temp-file deletes in savePdfPage.
     */
    @Resource
    ThreadPoolTaskExecutor executor;

    @Resource
    private JobService jobService;

    @Resource
    private FieldDefaultConfig fieldDefaultConfig;

    @Resource
    private OcrHelper ocrHelper;

    @Resource
    private BaseConfig baseConfig;

    @Resource
    private FileHelper fileHelper;

    /**
     * Dispatches on a case-insensitive zip suffix: an archive yields one saved bean per extracted
     * file, anything else yields a single saved bean. Any failure is rethrown as a
     * RuntimeException that carries only the original message.
     */
    @Override
    public List<DocumentBean> save(MultipartFile multipartFile) {
        File file = fileHelper.toFile(multipartFile);
        try {
            String zip = "zip";
            if (zip.equalsIgnoreCase(FileUtil.getSuffix(file.getName()))) {
                return saveZip(file);
            } else {
                DocumentBean documentBean = file2Doc(file);
                return Collections.singletonList(documentDao.save(documentBean));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
    }


    /**
     * Checks the entries, unpacks into the configured store path with GBK entry names, and
     * extracts every file found; the null suffix list matches all files. The archive is deleted
     * only after extraction succeeded, because an exception leaves before FileUtil.del. Beans are
     * saved in one batch only when at least one exists, so an empty archive returns an empty list.
     */
    private List<DocumentBean> saveZip(File file) {
        File storeDir = new File(baseConfig.storePath());
        // Must be synchronized because collectBeans adds to it from several executor threads at
        // once.
        List<DocumentBean> beans = Collections.synchronizedList(new ArrayList<>());
        try {
            this.checkZipEntries(file, storeDir);
            File unzipDir = ZipUtil.unzip(file, storeDir, CharsetUtil.CHARSET_GBK);
            List<File> files = this.forFiles(unzipDir.getAbsolutePath(), null);
            this.collectBeans(files, beans);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        FileUtil.del(file);
        if (beans.size() > 0) {
            documentDao.saveAll(beans);
        }
        return beans;
    }


    /**
     * Rejects the whole archive before anything is written when any entry's canonical path does
     * not start with the target directory's canonical path plus a separator. Under /store, an
     * entry named ../x resolves to /x/ and fails the prefix /store/. Because the separator is
     * appended, a sibling such as /store2/ cannot match /store either.
     */
    private void checkZipEntries(File zip, File dir) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        try (ZipFile zipFile = new ZipFile(zip, CharsetUtil.CHARSET_GBK)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                String target = new File(dir, name).getCanonicalPath() + File.separator;
                if (!target.startsWith(base)) {
                    throw new IllegalArgumentException("压缩包条目路径无效 : " + name);
                }
            }
        }
    }


    /**
     * Builds an unsaved bean: the content is the extracted lines joined with the OS line
     * separator, the type is always DOC and the time is now.
     */
    @Override
    public DocumentBean file2Doc(File file) {
        DocumentBean documentBean = new DocumentBean();
        documentBean.setPath(file.getAbsolutePath());
        documentBean.setContent(String.join(SystemUtil.getOsInfo().getLineSeparator(), forContent(file)));
        documentBean.setName(file.getName());
        documentBean.setType(ObjectType.DOC.type);
        documentBean.setTime(new Date());
        return documentBean;
    }


    /**
     * Returns the job id at once while the import runs later on the pool. The job is finished on
     * success and on failure. The rethrown exception stays on the pool thread, so the caller only
     * ever receives the id.
     */
    @Override
    public String saveDocs(String path, String username, String password, String suffixes) {

        String jobId = jobService.start();

        executor.execute(() -> {
            try {
                doSaveDocs(path, username, password, suffixes);
                jobService.finish(jobId);
            } catch (Exception e) {
                jobService.finish(jobId);
                throw new RuntimeException(e.getMessage());
            }
        });

        return jobId;
    }


    /**
     * Throws IllegalStateException, before anything is saved, if the id is unknown or the new file
     * yields empty content. Properties listed by BaseUtil.getNullPropertyNames for the new bean
     * are left out of the copy onto the stored bean.
     */
    @Override
    public void update(String id, MultipartFile file) {
        Optional<DocumentBean> optional = documentDao.findById(id);
        Assert.state(optional.isPresent(), "未找到数据");
        DocumentBean bean = optional.get();
        DocumentBean fileBean = file2Doc(fileHelper.toFile(file));
        Assert.state(StrUtil.isNotEmpty(fileBean.getContent()), "未解析到文档内容");
        BeanUtils.copyProperties(fileBean, bean, BaseUtil.getNullPropertyNames(fileBean));
        documentDao.save(bean);
    }


    @Override
    public void delete(String id) {
        documentDao.deleteById(id);
    }

    /**
     * Indexes the comma-separated tables one after another on a single pool thread. The finally
     * block finishes the job even when a table fails, and the remaining tables are then skipped.
     */
    @Override
    public String bulk(String datasource, String dsType, String tables, String fieldsMapping, String type) {
        String taskId = jobService.start();
        executor.execute(() -> {
            try {
                Arrays.stream(tables.split(",")).forEach(table -> {
                    this.doBulk(datasource, dsType, table, fieldsMapping, type);
                });
            } finally {
                jobService.finish(taskId);
            }
        });
        return taskId;
    }


    /**
     * Uses the JSON field mapping when one is given, otherwise a mapping copied from the
     * configured field defaults; mapping.sql(table) builds the query. All rows are loaded into
     * memory and the connection is closed before any indexing starts.
     */
    @Override
    public void doBulk(String datasource, String dsType, String table, String fieldsMapping, String type) {
        FieldsMapping mapping;
        if (StrUtil.isNotEmpty(fieldsMapping)) {
            mapping = FieldsMapping.fromJsonString(fieldsMapping);
        } else {
            mapping = new FieldsMapping();
            BeanUtils.copyProperties(fieldDefaultConfig, mapping,
                    BaseUtil.getNullPropertyNames(fieldDefaultConfig));
        }
        Connection connection = JdbcUtil.getConnection(DbConfigDTO.build(datasource, DbType.forName(dsType)));
        List<Map<String, Object>> list;
        try {
            list = JdbcUtil.queryAndParse(connection, mapping.sql(table));
        } finally {
            BaseUtil.close(connection);
        }

        // Rows go out in batches of 30. With 65 rows, batches are sent after rows 30 and 60, and
        // the last 5 are flushed by the check below.
        int step = 30;
        List<IndexQuery> queries = new ArrayList<>(step);
        int count = 0;
        IndexCoordinates indexCoordinates = IndexCoordinates.of("documents");
        for (Map<String, Object> map : list) {
            count++;
            queries.add(this.buildIndexQuery(type, map));
            if (count % step == 0) {
                restTemplate.bulkIndex(queries, indexCoordinates);
                queries.clear();
            }
        }


        if (!queries.isEmpty()) {
            restTemplate.bulkIndex(queries, indexCoordinates);
        }
        StaticLog.info("成功索引 " + count + " 条数据");
        // Refresh so the newly indexed rows are visible to searches right away.
        restTemplate.indexOps(indexCoordinates).refresh();
    }


    /**
     * Fills the content from the file only when a path is set and the content is empty, so content
     * supplied by the caller is kept.
     */
    @Override
    public void save(DocumentBean documentBean) {
        String path = documentBean.getPath();
        if (StrUtil.isNotEmpty(path) && StrUtil.isEmpty(documentBean.getContent())) {
            documentBean.setContent(String.join(SystemUtil.getOsInfo().getLineSeparator(), forContent(new File(path))));
        }
        documentDao.save(documentBean);
    }


    @Override
    public DocumentBean findOne(String id) {
        return documentDao.findById(id).orElse(null);
    }


    /**
     * Moves the row's id into the query id, so it is not repeated in the source, and an explicit
     * type overrides any type column. When a path is present, name defaults to the file name, type
     * defaults to DOC, and the content (a list of lines, serialized as a JSON array) is extracted
     * if the path is an existing regular file. The map is changed in place.
     */
    private IndexQuery buildIndexQuery(String type, Map<String, Object> map) {
        IndexQuery indexQuery = new IndexQuery();
        if (map.containsKey(ID)) {
            indexQuery.setId(map.get(ID).toString());
            map.remove(ID);
        }
        if (StrUtil.isNotEmpty(type)) {
            map.put(TYPE, type);
        }
        if (map.containsKey(PATH)) {
            String path = map.get(PATH).toString();
            File file = new File(path);
            String fileName = file.getName();
            if (!map.containsKey(NAME)) {
                map.put(NAME, fileName);
            }
            if (!map.containsKey(TYPE)) {
                map.put(TYPE, ObjectType.DOC.type);
            }
            if (file.exists() && file.isFile()) {
                map.put(CONTENT, this.forContent(file));
            }
        }

        indexQuery.setSource(JSONUtil.toJsonStr(map));
        // INDEX creates the document or overwrites one with the same id.
        indexQuery.setOpType(IndexQuery.OpType.INDEX);
        return indexQuery;
    }


    /**
     * A path starting with two backslashes is read from an SMB share, and the matching remote
     * files are turned into local Files by FileHelper. Throws IllegalStateException when nothing
     * was collected, so a missing path or an unreachable share ends in that error rather than an
     * empty save.
     */
    @Override
    public int doSaveDocs(String path, String username, String password, String suffixes) {

        // The literal holds two backslash characters, the prefix of a UNC path such as
        // \\host\share.
        String fileShareFlag = "\\\\";
        List<DocumentBean> beans = Collections.synchronizedList(new ArrayList<>());

        if (path.startsWith(fileShareFlag)) {
            List<SmbFile> smbFiles = this.forSmbFiles(path, username, password, suffixes);
            List<File> files = smbFiles.stream().map(sf -> fileHelper.toFile(sf)).collect(Collectors.toList());
            this.collectBeans(files, beans);
        } else {
            List<File> files = this.forFiles(path, suffixes);
            collectBeans(files, beans);
        }

        Assert.state(!beans.isEmpty(), "路径 " + path + " 下未找到文档");
        documentDao.saveAll(beans);
        return beans.size();
    }


    /**
     * Extracts every file in parallel on the executor and blocks until all tasks are done. The
     * result order follows completion, not input order. If any extraction throws, join rethrows it
     * wrapped in a CompletionException.
     */
    private void collectBeans(List<File> list, List<DocumentBean> beans) {
        CompletableFuture.allOf(list.stream().map(file -> CompletableFuture.runAsync(() -> {
            DocumentBean bean = file2Doc(file);
            beans.add(bean);
        }, executor)).toArray(CompletableFuture[]::new)).join();
    }


    /**
     * A missing path is logged and yields an empty list. A single file is returned without suffix
     * filtering. A directory is walked recursively with the filter applied.
     */
    private List<File> forFiles(String path, String suffixes) {
        File file = new File(path);
        if (!file.exists()) {
            StaticLog.error(path + "不存在 ! 跳过");
            return Collections.emptyList();
        }
        if (file.isFile()) {
            return Collections.singletonList(file);
        } else {
            return this.fromDir(file, suffixes);
        }
    }


    /**
     * Same rules as forFiles. In addition, a connection or lookup failure at the top level is
     * logged and yields an empty list.
     */
    private List<SmbFile> forSmbFiles(String path, String username, String password, String suffixes) {
        try {
            SmbFile smbFile = SmbUtil.getSmbFile(path, username, password);
            if (!smbFile.exists()) {
                StaticLog.error(path + "不存在 ! 跳过");
                return Collections.emptyList();
            }
            if (smbFile.isFile()) {
                return Collections.singletonList(smbFile);
            } else {
                return this.fromDir(smbFile, suffixes);
            }
        } catch (Exception e) {
            StaticLog.error("连接 {} 失败 : " + e.getMessage(), path);
            return Collections.emptyList();
        }
    }


    /**
     * listFiles returns null when the directory cannot be listed, and that case is treated as
     * empty.
     */
    private List<File> fromDir(File file, String suffixes) {
        List<File> result = new ArrayList<>();
        File[] subFiles = file.listFiles();
        if (subFiles != null) {
            for (File subFile : subFiles) {
                if (subFile.isFile()) {
                    if (this.match(suffixes, subFile.getName())) {
                        result.add(subFile);
                    }
                } else {
                    result.addAll(fromDir(subFile, suffixes));
                }
            }
        }
        return result;
    }


    /**
     * An SmbException while listing or checking entries abandons the rest of this directory level
     * but keeps the files already collected. Deeper levels catch their own errors, so they return
     * partial lists too.
     */
    private List<SmbFile> fromDir(SmbFile smbFile, String suffixes) {
        List<SmbFile> result = new ArrayList<>();
        try {
            SmbFile[] subFiles = smbFile.listFiles();
            for (SmbFile subFile : subFiles) {
                if (subFile.isFile()) {
                    if (this.match(suffixes, subFile.getName())) {
                        result.add(subFile);
                    }
                } else {
                    result.addAll(fromDir(subFile, suffixes));
                }
            }
        } catch (SmbException ignored) {
        }
        return result;
    }


    /**
     * Null or empty suffixes match every file. Otherwise the text after the last dot must exactly
     * equal one comma-separated suffix, case-sensitively: with "doc,pdf", a.pdf matches, while
     * a.PDF and a.tar.gz do not, and a name without a dot never matches.
     */
    private boolean match(String suffixes, String name) {
        if (StrUtil.isEmpty(suffixes)) {
            return true;
        }
        String type = StrUtil.subAfter(name, ".", true);
        if (StrUtil.isEmpty(type)) {
            return false;
        }
        return Arrays.asList(suffixes.split(",")).contains(type);
    }


    /**
     * Uses the OCR helper's useBaidu setting as the default OCR choice.
     */
    @Override
    public List<String> forContent(File file) {
        return forContent(file, ocrHelper.useBaidu);
    }


    /**
     * Unless OCR is forced, text parsing is tried first and returned if it finds any page;
     * otherwise each page is rendered at the configured zoom and OCR'd. A non-empty pages string
     * such as "1,3" overrides the start–end range. In range mode numbering begins at start, or at
     * 1 when start is below 1, so a start of -1 labels the first image page 1.
     */
    @Override
    public PdfParseResult forPdf(File file, int start, int end, String pages, boolean ocr) {
        //默认先直接解析pdf
        if (!ocr) {
            PdfParseResult pdfParseResult = this.parse(file, start, end, pages);
            if (pdfParseResult != null) {
                return pdfParseResult;
            }
            StaticLog.warn(file.getName() + " 未解析到数据, 尝试ocr识别");
        }
        List<PdfPage> list = new ArrayList<>();
        if (StrUtil.isNotEmpty(pages)) {
            // Images are paired with the requested page numbers by position, so the order of pages
            // in the string is the order of images.
            int[] pageArray = StrUtil.splitToInt(pages, ",");
            List<BufferedImage> images = PdfUtil.pdf2Pic(file.getAbsolutePath(), ocrHelper.getPdfZoom(), pageArray);
            int index = 0;
            for (int page : pageArray) {
                this.savePdfPage(list, images.get(index), page);
                index++;
            }
        } else {
            List<BufferedImage> images = PdfUtil.pdf2Pic(file.getAbsolutePath(), ocrHelper.getPdfZoom(), start, end);
            int page = Math.max(start, 1);
            for (BufferedImage image : images) {
                this.savePdfPage(list, image, page);
                page++;
            }
        }
        // Orders the pages by PdfPage's natural ordering before returning them.
        Collections.sort(list);
        PdfParseResult pdfParseResult = new PdfParseResult();
        pdfParseResult.setPdfPages(list);
        pdfParseResult.setFromOcr(true);
        return pdfParseResult;
    }

    /**
     * Returns null instead of an empty result so forPdf can tell that text parsing found nothing
     * and fall back to OCR.
     */
    @Nullable
    private PdfParseResult parse(File file, int start, int end, String pages) {
        List<PdfPage> list;
        if (StrUtil.isNotEmpty(pages)) {
            list = PdfUtil.parse(file, StrUtil.splitToInt(pages, ","));
        } else {
            list = PdfUtil.parse(file, start, end);
        }
        if (list.size() > 0) {
            PdfParseResult pdfParseResult = new PdfParseResult();
            pdfParseResult.setPdfPages(list);
            pdfParseResult.setFromOcr(false);
            return pdfParseResult;
        }
        return null;
    }


    /**
     * A null image still records its page, with null content, so no page number is dropped.
     * Otherwise the image is written to a temporary PNG and OCR'd, and the file is deleted later
     * on the executor; the log line can run before that delete has happened.
     */
    private void savePdfPage(List<PdfPage> list,
                             BufferedImage img,
                             int page) {
        if (img == null) {
            list.add(new PdfPage(page, null));
        } else {
            File tempImg = FileUtil.createTempFile(".png", true);
            ImgUtil.write(img, tempImg);
            List<String> content = ocrHelper.forImgResult(tempImg, ocrHelper.useBaidu);
            PdfPage pdfPage = new PdfPage();
            pdfPage.setPage(page);
            pdfPage.setContent(content);
            list.add(pdfPage);
            executor.execute(() -> FileUtil.del(tempImg));
            StaticLog.info("删除临时文件 : " + tempImg.getAbsolutePath());
        }
    }


    /**
     * Decides by file name: images go to OCR with the given flag, everything else to
     * forDocContent. The elapsed milliseconds are logged.
     */
    @Override
    public List<String> forContent(File file, boolean baiduOcr) {
        long start = System.currentTimeMillis();
        String fileName = file.getName();
        List<String> result;

        if (BaseUtil.isImg(fileName)) {
            result = ocrHelper.forImgResult(file, baiduOcr);
        } else {
            result = this.forDocContent(file);
        }
        StaticLog.info("解析 {} 耗时 {} 毫秒", fileName, System.currentTimeMillis() - start);
        return result;
    }


    /**
     * word, txt 使用tika解析
     * 如果tika解析不到, 则尝试ocr来识别解析
     *
     * @param file 需要解析的文档
     * @return 文档内容
     */
    private List<String> forDocContent(File file) {
        String fileName = file.getName();
        String suffix = FileUtil.getSuffix(fileName);
        String pdf = "pdf";
        try {
            // PDFs skip Tika and go straight to forPdf; a Tika exception or a blank result falls
            // through to it as well.
            if (!pdf.equalsIgnoreCase(suffix)) {
                String s = TikaUtil.get().parseToString(file);
                if (StrUtil.isNotBlank(s)) {
                    // Splits on CRLF or LF and drops blank lines.
                    return Arrays.stream(s.split("\r\n|\n")).filter(CharSequenceUtil::isNotBlank).collect(Collectors.toList());
                }
            }
        } catch (Exception e) {
            StaticLog.warn("tika解析文件异常 : " + e.getMessage());
        }
        // Passes the range -1 to 999999 with no page list and without forcing OCR, so text parsing
        // is tried before OCR.
        PdfParseResult pdfParseResult = this.forPdf(file, -1, 999999, null, false);
        //压平
        return pdfParseResult.getPdfPages().stream().map(PdfPage::getContent).flatMap(Collection::stream).collect(Collectors.toList());
    }

}
