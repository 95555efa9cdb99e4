/*
 * Checks that firstTable finds the table named after a from on a later line, keeping its schema
 * prefix.
 */
package com.garralin.es.util;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

class SqlUtilTest {

    @Test
    void firstTableReadsAQueryWrittenOverSeveralLines() {
        assertThat(SqlUtil.firstTable("select id,\n  name\nfrom public.tasks\nwhere id = 1")).isEqualTo("public.tasks");
    }
}
