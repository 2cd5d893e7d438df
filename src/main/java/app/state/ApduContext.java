/*
 * Builds a terminal session over a card channel and gives it seventeen separate integer-keyed
 * stores, each a fresh empty map per context, for values of different kinds. The main constructor
 * hands the channel and both application blocks to the parent, then sets the inherited
 * pdolTemplate and secondGenerateTags; the one-argument constructor supplies fixed one-byte and
 * two-byte application blocks.
 */
package app.state;

import app.ixbevio.CardChannel;
import app.crypto.ByteBlock;
import emv.session.AbstractTerminalSession;

public class ApduContext extends AbstractTerminalSession
{	
	public TagStore tagValues = new TagStore();
	public LongStore tagLongs = new LongStore();
	public DataStore dataValues = new DataStore();
	public BlockStore blockValues = new BlockStore();
	public IntStore intValues = new IntStore();
	public StateStore stateValues = new StateStore();
	public TimeStore timeValues = new TimeStore();
	public CacheStore cacheValues = new CacheStore();
	public SessionStore sessionValues = new SessionStore();
	public FlagStore flagValues = new FlagStore();
	public CounterStore counterValues = new CounterStore();
	public FileStore fileValues = new FileStore();
	public RecordStore recordValues = new RecordStore();
	public KeyStore keyValues = new KeyStore();
	public IndexStore indexValues = new IndexStore();
	public ArgStore argValues = new ArgStore();
	public ExtraStore extraValues = new ExtraStore();

	public ApduContext(CardChannel card, ByteBlock defaultApplication, ByteBlock currentApplication)
	{
		super(card, defaultApplication, currentApplication);		
		
		// tag and length lists
		pdolTemplate = ("9F02 069F03 069F1A 0295 055F2A 029A 039C 019F37 049F35 019F34 039F4C 08");
		secondGenerateTags = ("91 088A 0295 059F37 049F4C 08"); 
	}
	
	public ApduContext(CardChannel card)
	{
		this(card, ByteBlock.fromHex("15"), ByteBlock.fromHex("0643"));
	}

}
