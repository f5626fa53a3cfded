/*
 * Exposes a Guice-built Sftp as a Spring bean, using the injector inherited from
 * GuiceSpringConfigure, so Guice supplies its IDataSource.
 */
package cool.taomu.box.jsch;

import cool.taomu.box.spring.GuiceSpringConfigure;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;

public class SftpSpringConfigure extends GuiceSpringConfigure{
    private final static Logger LOG = LoggerFactory.getLogger(SftpSpringConfigure.class);

    @Bean
    public Sftp sftp() {
    	LOG.info("获取sftp");
    	return injector.getInstance(Sftp.class);
    }
}
