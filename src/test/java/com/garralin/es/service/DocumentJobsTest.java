/*
 * Tests the folder-crawl and table-import jobs and the job registry behind them. saveDocs and bulk
 * start a job and return its id, which the tests wait on with awaitFinished. doSaveDocs and doBulk
 * run in the calling thread and either return a count or throw, which lets the tests check counts
 * and errors directly. The shared folder fixture holds two text files, one of them in a subfolder,
 * and a PDF, so that suffix filters give different totals.
 */
package com.garralin.es.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.hutool.core.io.FileUtil;

import com.garralin.es.EsTestSupport;
import com.garralin.es.dto.JobResult;
import com.garralin.es.entity.DocumentBean;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.elasticsearch.index.query.QueryBuilders;
import org.junit.jupiter.api.Test;
import org.springframework.data.elasticsearch.core.SearchHit;
import org.springframework.data.elasticsearch.core.query.NativeSearchQuery;

class DocumentJobsTest extends EsTestSupport {

    @Resource
    private DocumentService documentService;

    private long documentsUnder(String folder) {
        refresh(DocumentBean.class);
        // Counts the indexed documents whose path starts with the given folder or file path.
        return restTemplate.search(new NativeSearchQuery(QueryBuilders.prefixQuery("path", folder)), DocumentBean.class).getTotalHits();
    }

    private static File folder(File dir) throws IOException {
        DocumentFiles.txt(dir, "a.txt", "kilo");
        DocumentFiles.txt(FileUtil.mkdir(new File(dir, "sub")), "b.txt", "lima");
        DocumentFiles.pdf(dir, "mike");
        return dir;
    }

    @Test
    void crawlsAFolderKeepingTheSuffixes() throws Exception {
        File dir = folder(DocumentFiles.dir());
        // The two nulls are the username and password, which only the share test fills in. The
        // "txt" suffix picks up a.txt and sub/b.txt but not the PDF, so 2 documents are indexed.
        String jobId = documentService.saveDocs(dir.getAbsolutePath(), null, null, "txt");
        awaitFinished(jobId);
        assertThat(documentsUnder(dir.getAbsolutePath())).isEqualTo(2);
        // An empty suffix takes all 3 files. "doc" matches none of them, and the call throws
        // instead of returning 0.
        assertThat(documentService.doSaveDocs(dir.getAbsolutePath(), null, null, "")).isEqualTo(3);
        assertThatThrownBy(() -> documentService.doSaveDocs(dir.getAbsolutePath(), null, null, "doc"))
                .hasMessageContaining("未找到文档");
    }

    @Test
    void crawlsAnSmbShare() throws Exception {
        String share = System.getenv().getOrDefault("SMB_SHARE_DIR", "/tmp/es-stubs/smb/share");
        String name = "crawl" + System.nanoTime();
        folder(FileUtil.mkdir(new File(share, name)));
        int before = documentService.doSaveDocs("\\\\127.0.0.1\\docs\\" + name, "smbtest", "smbtest", "txt");
        assertThat(before).isEqualTo(2);
        // A wrong password ends in the same no-documents error rather than an authentication
        // error.
        assertThatThrownBy(() -> documentService.doSaveDocs("\\\\127.0.0.1\\docs\\" + name, "smbtest", "wrong", "txt"))
                .hasMessageContaining("未找到文档");
    }

    @Test
    void bulkIndexesTableRowsWithTheirFiles() throws Exception {
        File dir = DocumentFiles.dir();
        String a = DocumentFiles.txt(dir, "a.txt", "november").getAbsolutePath();
        String b = DocumentFiles.pdf(dir, "oscar").getAbsolutePath();
        sql("drop table if exists test_docs",
                "create table test_docs(id varchar, title varchar, file_path varchar, \"Owner\" varchar)",
                "insert into test_docs values ('d1', '甲', '" + a + "', 'x'), ('d2', '乙', '" + b + "', 'y')");
        // The connect string has the form user:password@host:port/database. The mapping names the
        // id, name and path columns and the extra columns to copy.
        String mapping = "{\"idField\":\"id\",\"nameField\":\"title\",\"pathField\":\"file_path\",\"dynamicFields\":\"Owner\"}";
        awaitFinished(documentService.bulk("postgres:postgres@127.0.0.1:5432/postgres", "postgres", "test_docs", mapping, "report"));

        refresh(DocumentBean.class);
        // The row id becomes the document id, title becomes name, the last bulk argument becomes
        // type, and the file at file_path supplies the content.
        SearchHit<DocumentBean> d1 = restTemplate.search(new NativeSearchQuery(QueryBuilders.idsQuery().addIds("d1")), DocumentBean.class).getSearchHit(0);
        assertThat(d1.getContent().getName()).isEqualTo("甲");
        assertThat(d1.getContent().getType()).isEqualTo("report");
        assertThat(d1.getContent().getContent()).contains("november");
        // The path stored is the file's full path, so a prefix search on it finds exactly that one
        // document.
        assertThat(documentsUnder(b)).isEqualTo(1);
        // a missing table ends the job and releases its connection
        awaitFinished(documentService.bulk("postgres:postgres@127.0.0.1:5432/postgres", "postgres", "test_missing_docs", mapping, null));
        // The job is considered done only once no database session is still running a statement on
        // that table.
        await(() -> sessionsThatRan("test_missing_docs") == 0);
        // the source is opened with the driver of its kind
        assertThatThrownBy(() -> documentService.doBulk("scott:tiger@127.0.0.1:1/XE", "oracle", "test_docs", mapping, null))
                .hasMessageContaining("Network Adapter");

        // no mapping: the *Field settings
        sql("update test_docs set title = '丙' where id = 'd1'");
        // Running the import again overwrites d1, so the new title 丙 replaces 甲.
        documentService.doBulk("postgres:postgres@127.0.0.1:5432/postgres", "postgres", "test_docs", null, null);
        // Reading the raw source through the low-level client shows every stored key, not only the
        // bean's properties, so the absence of owner can be checked.
        Map<String, Object> source = restTemplate.execute(c -> c.get(new org.elasticsearch.action.get.GetRequest("documents", "d1"),
                org.elasticsearch.client.RequestOptions.DEFAULT)).getSourceAsMap();
        assertThat(source).containsEntry("name", "丙").containsEntry("type", "doc").doesNotContainKey("owner");
    }

    @Test
    void jobsReportRunningFinishedOrUnknown() throws InterruptedException {
        // jobService comes from the test support. The 5 ms sleeps make the measured times positive
        // and make them grow between the two reads.
        String id = jobService.start();
        Thread.sleep(5);
        JobResult running = jobService.query(id).get(0);
        assertThat(running.getRunning()).isTrue();
        assertThat(running.getTimeUsed()).isPositive();
        jobService.finish(id);
        Thread.sleep(5);
        // query takes comma-separated ids and returns one result for each of them, in order. An
        // unknown id comes back as not running with a time of -1.
        List<JobResult> results = jobService.query(id + ",nope");
        assertThat(results.get(0).getRunning()).isFalse();
        long duration = results.get(0).getTimeUsed();
        // The finished duration is at least the time seen while running, and the 10 second cap
        // only excludes absurd values.
        assertThat(duration).isBetween(running.getTimeUsed(), 10_000L);
        // finishing twice keeps the first duration
        jobService.finish(id);
        assertThat(jobService.query(id).get(0).getTimeUsed()).isEqualTo(duration);
        assertThat(results.get(1).getTimeUsed()).isEqualTo(-1);
        assertThat(results.get(1).getRunning()).isFalse();
    }
}
