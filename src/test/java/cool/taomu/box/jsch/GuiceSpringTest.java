/*
 * Checks that Guice can build an Ssh from the taomubox.jsch.* constants and an IDataSource
 * provider, and that the Spring configurations hand out Ssh, Shell and Sftp beans from an injector
 * made of the context's Module beans. One stub server runs for the whole class, and JschModule
 * reads its port when an injector is created, so the server must already be up.
 */
package cool.taomu.box.jsch;

import static org.junit.jupiter.api.Assertions.*;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Module;
import com.google.inject.name.Names;

import cool.taomu.box.inter.IDataSource;
import cool.taomu.box.stubs.SshServerStub;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

class GuiceSpringTest {
	static SshServer server;
	@TempDir
	static Path root;

	@BeforeAll
	static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getPort().
		server = SshServerStub.start(0, "tester", "secret", root);
	}

	@AfterAll
	static void stopServer() throws Exception {
		server.stop(true);
	}

	public static class NoHostKeyCheckProvider extends AbsJschProvider {
		@Override
		public void configure(Hashtable<String, String> sshconfig) {
			// The stub generates a fresh host key at startup that no known-hosts file holds, so
			// checking is turned off.
			sshconfig.put("StrictHostKeyChecking", "no");
		}
	}

	static class JschModule extends AbstractModule {
		@Override
		protected void configure() {
			Properties settings = new Properties();
			settings.setProperty("taomubox.jsch.host", "127.0.0.1");
			settings.setProperty("taomubox.jsch.username", "tester");
			settings.setProperty("taomubox.jsch.passwd", "secret");
			settings.setProperty("taomubox.jsch.port", String.valueOf(server.getPort()));
			// Each entry becomes a String constant bound under @Named with its key.
			Names.bindProperties(binder(), settings);
			bind(IDataSource.class).toProvider(NoHostKeyCheckProvider.class);
		}
	}

	@Configuration
	static class AppConfig {
		/**
		 * Exposing the module as a bean puts it in the List<Module> that
		 * GuiceSpringConfigure.setModules autowires.
		 */
		@Bean
		Module jschModule() {
			return new JschModule();
		}
	}

	@Test
	void guiceBuildsSshFromProvider() throws Exception {
		try (var ssh = Guice.createInjector(new JschModule()).getInstance(Ssh.class)) {
			assertEquals("guice\n", ssh.exec("echo guice", "UTF-8"));
		}
	}

	@Test
	void springBeansComeFromGuiceInjector() throws Exception {
		try (var context = new AnnotationConfigApplicationContext(AppConfig.class, SshSpringConfigure.class,
				SftpSpringConfigure.class, ShellSpringConfigure.class)) {
			assertEquals("spring\n", context.getBean(Ssh.class).exec("echo spring", "UTF-8"));
			assertTrue(context.getBean(Shell.class).exec(new String[] { "echo shell", "exit" }).contains("shell"));
			context.getBean(Sftp.class).put("spring.txt", "sftp".getBytes(StandardCharsets.UTF_8));
			// The stub serves the temporary root over SFTP, so the uploaded file appears there.
			assertEquals("sftp", Files.readString(root.resolve("spring.txt")));
		}
	}
}
