/*
 * Resolver that asks the owning NetworkController for the delay of a retry request, returning 0
 * when that computation throws.
 */
package app.core;

class DelayStrategy extends DefaultCodeResolver
{
	final NetworkController controller;
	final NetworkController owner;

	DelayStrategy(NetworkController controller, NetworkController owner)
	{
		super();
		this.controller=controller;
		this.owner=owner;
	}

	@Override
	public Integer resolve(ResolveRequest argument)
	{
		try
		{
			return NetworkController.delayFor(owner, argument);
		}
		catch (Exception e) { return 0; }
	}
}
