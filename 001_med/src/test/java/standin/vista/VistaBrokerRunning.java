package standin.vista;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Runs the VistA broker stand-in around the tests of a class: {@code @ExtendWith(VistaBrokerRunning.class)}.
 */
public class VistaBrokerRunning implements BeforeAllCallback, AfterAllCallback
{
	private VistaBroker broker;

	@Override
	public void beforeAll(ExtensionContext context) throws Exception
	{
		broker = VistaBroker.start(VistaBroker.DEFAULT_DATA);
	}

	@Override
	public void afterAll(ExtensionContext context)
	{
		broker.stop();
	}
}
