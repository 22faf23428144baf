/*
 * Base for union entities that hold at most one set field and its value, read and written through
 * a RequestContext. read and write look up the handler for protocol.getScheme() in a static table
 * and call onReject or onAccept on it, which lead to the read and write methods of the two nested
 * schemes. Subclasses supply the per-field encoding through readValue, writeValue,
 * writeTupleValue, fieldForId, getFieldDesc and getStructDesc. A union counts as set only after a
 * read produces a non-null value, and writing an unset union throws.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public abstract class UnionBase<T extends UnionBase<?, ?>, F extends FieldIdEnum> implements BaseEntity<T,F> 
{
	/**
	 * Filled once in the static block with two entries. For a scheme class missing from the table,
	 * get returns null and read or write fail with a NullPointerException.
	 */
	private static final Map<Class<? extends ItemHandler>, HandlerProvider> SCHEME_FACTORIES = new HashMap<Class<? extends ItemHandler>, HandlerProvider>();
	protected F field;
	protected Object value;

	static 
    {
        SCHEME_FACTORIES.put(TupleScheme.class, new TupleSchemeFactory());
        SCHEME_FACTORIES.put(StandardScheme.class, new StandardSchemeFactory());
    }
	
	protected UnionBase()
	{
		this.field = null;
		this.value = null;
	}
	
	public F getField()
	{
		return field;
	}
	
	public Object getValue()
	{
		return value;
	}
	
	public boolean isSet()
	{
		return field != null;
	}
	
	@Override
	public void read(RequestContext protocol) throws ServiceException
	{
		SCHEME_FACTORIES.get(protocol.getScheme()).getHandler().onReject(protocol, this);
	}
	
	@Override
	public void write(RequestContext protocol) throws ServiceException
	{
		SCHEME_FACTORIES.get(protocol.getScheme()).getHandler().onAccept(protocol, this);
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<");
		sb.append(getClass().getSimpleName());
		sb.append(" ");
		
		// Produces "<Name field:value>" when set and "<Name >" when not. ByteBuffer values go
		// through BufferUtils instead of toString.
		if(getField() != null)
		{
			Object value = getValue();
			sb.append(getFieldDesc(getField()).name);
			sb.append(":");
			if (value instanceof ByteBuffer)
			{
				BufferUtils.appendBuffer((ByteBuffer)value, sb);
			}
			else
			{
				sb.append(value.toString());
			}
		}
		sb.append(">");
		return sb.toString();
	}
	
	protected abstract Object readValue(RequestContext protocol, TField field) throws ServiceException;
	
	protected abstract Object readValue(RequestContext protocol, short id) throws ServiceException;
	
	protected abstract TField getFieldDesc(F setField);
	
	protected abstract StructDesc getStructDesc();
	
	protected abstract F fieldForId(short id);
	
	protected abstract void writeValue(RequestContext protocol) throws ServiceException;
	
	protected abstract void writeTupleValue(RequestContext protocol) throws ServiceException;
	
	static class TupleUnionScheme extends TupleScheme
    {
		private TupleUnionScheme() {}

		@Override
		public void onAccept(RequestContext protocol, BaseEntity entity) throws ServiceException
		{
			write(protocol, (UnionBase) entity);
		}

		@Override
		public void onReject(RequestContext protocol, BaseEntity entity) throws ServiceException
		{
			read(protocol, (UnionBase) entity);
		}

		public void read(RequestContext protocol, UnionBase union) throws ServiceException
		{
			// Both members are cleared first, so an empty value or an exception partway through
			// leaves the union unset.
			union.field = null;
			union.value = null;
			protocol.readStructBegin();
			TField field = protocol.readFieldBegin();
			union.value = union.readValue(protocol, field);
			
			if(union.value != null)
			{
				union.field = union.fieldForId(field.id);
			}
		
			protocol.readFieldEnd();
			// The second readFieldBegin consumes the header that ends the struct, because a union
			// carries exactly one field before it.
			protocol.readFieldBegin();
			protocol.readStructEnd();
		}

		public void write(RequestContext protocol, UnionBase union) throws ServiceException
		{
			if(union.getField() == null || union.getValue() == null)
			{
				throw new TProtocolException("Cannot write a TUnion with no set value!");
			}
			// Writes one field followed by the stop marker, the layout that read above expects.
			protocol.writeStructBegin(union.getStructDesc());
			protocol.writeFieldBegin(union.getFieldDesc(union.field));
			union.writeValue(protocol);
			protocol.writeFieldEnd();
			protocol.writeFieldStop();
			protocol.writeStructEnd();
		}	
    }
	
	static class StandardUnionScheme extends StandardScheme
    {	
		private StandardUnionScheme() {}

		@Override
		public void onAccept(RequestContext protocol, BaseEntity entity) throws ServiceException
		{
			write(protocol, (UnionBase) entity);
		}

		@Override
		public void onReject(RequestContext protocol, BaseEntity entity) throws ServiceException
		{
			read(protocol, (UnionBase) entity);
		}

		public void read(RequestContext protocol, UnionBase union) throws ServiceException
		{
			union.field = null;
			union.value = null;
			// This form has no struct framing, just a 16-bit field id and then the value. It
			// mirrors write below, which puts getThriftFieldId before writeTupleValue.
			short fieldId = protocol.readI16();
			union.value = union.readValue(protocol, fieldId);
			
			if(union.value != null)
			{
				union.field = union.fieldForId(fieldId);
			}
		}

		public void write(RequestContext protocol, UnionBase union) throws ServiceException
		{
			if(union.getField() == null || union.getValue() == null)
			{
				throw new TProtocolException("Cannot write a TUnion with no set value!");
			}
			protocol.writeI16(union.field.getThriftFieldId());
			union.writeTupleValue(protocol);
		}
    }
	
	static class TupleSchemeFactory implements HandlerProvider
	{
        private TupleSchemeFactory() {}

        @Override
        public ItemHandler getHandler()
        {
            // Makes a new scheme object on every call; the schemes have no fields to share.
            return this.newScheme();
        }

        public TupleUnionScheme newScheme()
        {
            return new TupleUnionScheme();
        }
	}
	    
	static class StandardSchemeFactory implements HandlerProvider
	{
	    private StandardSchemeFactory() {}

		@Override
		public ItemHandler getHandler()
		{
		    return this.newScheme();
		}
		
		public StandardUnionScheme newScheme()
		{          
		    return new StandardUnionScheme();
		}
	}
}
